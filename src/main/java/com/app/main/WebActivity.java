/*
 * Shows one web page in a WebView. The launching intent's extras supply the action bar title and
 * the address, and the analytics session is opened and closed with the activity's resume and
 * pause.
 */
package com.app.main;

import android.os.Bundle;
import android.webkit.WebView;

import com.app.base.BaseSherlockActivity;
import com.renrerio.app.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the page of "webUrl" under the action bar title "web_title".
 */
public class WebActivity extends BaseSherlockActivity {
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        init();
        initActionBar();
        // bind has to run before data, because data loads the address into the WebView that bind
        // looks up.
        bind();
        data();
        listener();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        mActionBarTitle.setText(getIntent().getStringExtra("web_title"));
    }

    @Override
    public void bind() {
        super.bind();
        mWebView = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void data() {
        super.data();
        mWebView.loadUrl(getIntent().getStringExtra("webUrl"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics expects each onResume call to be matched by the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
