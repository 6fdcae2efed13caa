/*
 * Shows the list of activities held by the ActivityFragment declared in the layout, with a
 * title-bar button that opens a drop-down filter list. Picking an entry turns its position into a
 * type code, puts the chosen label on the button, closes the drop-down and asks the fragment to
 * reload with that code. The back button closes the screen.
 */
package com.solbeno.chaofood.activity;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.fragment.ActivityFragment;

public class ActivitysActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 标识活动状态
     */
    private int mType = 0;
    /**
     * Assigned only in showPopuwindow, so the item listener's dismiss() relies on the drop-down
     * having been opened first, which is the only way its list is visible.
     */
    private PopupWindow popupwindow;
    private String[] mActivitysArray;
    /**
     * Inflated once in onCreate and reused by every PopupWindow that showPopuwindow creates, so
     * the list and its listener are set up a single time.
     */
    private View mPopupView;
    private TextView mRightText, mTitle;
    private ActivityFragment mActivityFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivitysArray = getResources().getStringArray(R.array.activitys_array);
        setContentView(R.layout.activity_activitys_layout);
        findViewById(R.id.back).setOnClickListener(this);
        mActivityFragment = (ActivityFragment) getSupportFragmentManager().findFragmentById(R.id.activity_fragment);

        mRightText = (TextView) findViewById(R.id.right);
        mRightText.setText(R.string.all);
        mRightText.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
        mRightText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        mRightText.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.common_title);
        mTitle.setText(R.string.activities);



        // The list takes its entries from the activitys_array resource, and each row shows its
        // string in the R.id.name view of popuwindow_item.
        mPopupView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow, null);
        ListView listview = (ListView) mPopupView.findViewById(R.id.popuwindow_listview);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.popuwindow_item,
                R.id.name, mActivitysArray);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Positions skip the code 2. For example, picking position 2 gives mType 3, and
                // the button then shows mActivitysArray[2]. A position past 5 keeps the previous
                // mType but still updates the label and reloads.
                switch(position) {
                case 0:
                    mType = -1;
                    break;
                case 1:
                    mType = 1;
                    break;
                case 2:
                    mType = 3;
                    break;
                case 3:
                    mType = 4;
                    break;
                case 4:
                    mType = 5;
                    break;
                case 5:
                    mType = 6;
                    break;
                default:
                    break;
                }
                mRightText.setText(mActivitysArray[position]);
                popupwindow.dismiss();
                // The fragment reloads only after the label is set and the drop-down is closed.
                mActivityFragment.updateData(mType);
            }
        });

        loadData();
    }

    @Override
    public void loadNetData() {

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
        case R.id.back:
            finish();
            break;
        case R.id.right:
            showPopuwindow(v);
            break;
        default:
            break;
        }
    }

    /**
     * A new PopupWindow is built on each open around the shared mPopupView. The fixed width of 300
     * pixels overrides the WRAP_CONTENT given to the constructor.
     */
    public void showPopuwindow(View clickView){
        popupwindow = new PopupWindow(mPopupView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupwindow.setFocusable(true);
        popupwindow.setOutsideTouchable(true);
        // A non-null background together with focusable and outside-touchable lets a touch outside
        // or the back key dismiss the window on older platform versions.
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        popupwindow.setWidth(300);
        // The drop-down is anchored under the clicked button and shifted 200 pixels to the left of
        // its left edge.
        popupwindow.showAsDropDown(clickView, -200, 0);

    }
}
