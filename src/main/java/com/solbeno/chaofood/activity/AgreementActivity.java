/*
 * Shows the service agreement page in a WebView under a fixed title, with a back button that
 * closes the screen.
 */
package com.solbeno.chaofood.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solbeno.chaofood.R;

public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        TextView mTitle = (TextView) findViewById(R.id.common_title);
        mTitle.setText("品潮服务协议");
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.loadUrl("file:///android_asset/service.html");
        findViewById(R.id.back).setOnClickListener(this);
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
        default:
            break;
        }
    }
}
