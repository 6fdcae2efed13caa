/*
 * Shows a list of image URLs in an indicator view and reports any item tap to an optional
 * listener, passing this fragment. The list comes from the constructor or, after recreation, from
 * the arguments bundle. Each view creation shows progress and posts a message to close it three
 * seconds later, which is skipped once the fragment is no longer attached.
 */
package com.solbeno.chaofood.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.widget.ResturantImageIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * @name 商家主图
 */
public class ResturantLogoFragment extends BaseFragment {
    
    private List<String> mResturantImageList = null;
    private ResturantImageIndicatorView mImageIndicatorView = null;
    
    private OnClickFragmentListener mOnClickFragmentListener = null;
    
    /**
     * The system recreates the fragment with this; the image list then comes back from the
     * arguments, and the listener stays null.
     */
    public ResturantLogoFragment() {
    }
    
    /**
     * The image list and listener are only read in onCreateView. The listener may be null. The
     * list is kept in the arguments, so a recreated fragment shows it too.
     */
    public ResturantLogoFragment(List<String> imageUrlList, OnClickFragmentListener listener) {
        this.mResturantImageList = imageUrlList;
        this.mOnClickFragmentListener = listener;
        Bundle args = new Bundle();
        // The list is copied into a new ArrayList, so later changes to the caller's list do not
        // reach the arguments; a null list throws here.
        args.putStringArrayList("images", new ArrayList<String>(imageUrlList));
        setArguments(args);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The field is null only on a fragment built by the no-argument constructor, so the stored
        // copy is read back under the same "images" key.
        if (mResturantImageList == null) {
            mResturantImageList = getArguments().getStringArrayList("images");
        }
        
        View view = inflater.inflate(R.layout.fragment_resturant_logo, container, false);
        
        mImageIndicatorView = (ResturantImageIndicatorView) view.findViewById(R.id.indicate_view);
        mImageIndicatorView.setOnItemClickListener(new ResturantImageIndicatorView.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                // After recreation the listener is null, so taps then do nothing.
                if (mOnClickFragmentListener != null) {
                    mOnClickFragmentListener.onClickFragment(ResturantLogoFragment.this);
                }
            }
        });
        mImageIndicatorView.setupLayoutByImageUrlEx(mResturantImageList,R.drawable.default_img_preview);
        mImageIndicatorView.setCurrentItem(0);
        mImageIndicatorView.show();

        showProgress();

        // Message 0 after 3000 ms; the handler ignores what, so any message closes the progress.
        mHandler.sendEmptyMessageDelayed(0, 3000);
        
        return view;
    }
    
    @Override
    public void loadNetData() {
    }

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // The message can arrive after the fragment has left its activity, and then the
            // progress is not closed here.
            if (getActivity() != null) {
                mActivity.closeProgress();
            }

            super.handleMessage(msg);
        }
    };
    
    
    public interface OnClickFragmentListener{
        void onClickFragment(Fragment fragment);
    }
    
    
}
