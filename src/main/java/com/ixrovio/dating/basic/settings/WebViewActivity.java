/*
 * getExtraData stores the title and URL from the launching intent, and initUI uses them, skipping
 * either one when it is empty. Back moves through the WebView history before leaving the page.
 */
package com.ixrovio.dating.basic.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;

/**
 * Shows the page at "extra_target_url" with the title "extra_page_title".
 */
@Layout(layout = "activity_web_view")
public class WebViewActivity extends PluginManagerActivity {

    @BindView
    private WebView mWebView;

    private String pageTitle;
    private String targetUrl;

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        // A null intent leaves both fields null, so no title is set and nothing is loaded.
        if (intent != null) {
            pageTitle = intent.getStringExtra("extra_page_title");
            targetUrl = intent.getStringExtra("extra_target_url");
        }
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        if (!TextUtils.isEmpty(pageTitle)) {
            setCenterTitle(pageTitle);
        }
        // Links open inside this page.
        mWebView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(targetUrl)) {
            mWebView.loadUrl(targetUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves to the previous page in the WebView while there is one, and closes the
        // activity only from the first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
