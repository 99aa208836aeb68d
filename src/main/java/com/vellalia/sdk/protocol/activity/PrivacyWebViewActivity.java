/*
 * onCreate builds a full-screen web view and reads the page address from the extra whose key
 * urlExtra returns. It then loads that page after serverUrl rewriting, and subclasses change only
 * the key.
 */
package com.vellalia.sdk.protocol.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.protocol.ProtocolViewSDK;

/**
 * Shows the page named by the extra ProtocolViewSDK.PRIVACY_URL (through the comi.server setting when
 * set).
 */
public class PrivacyWebViewActivity extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        // With a WebViewClient set, links the page follows load inside this web view instead of
        // leaving the app.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        String url = getIntent().getStringExtra(urlExtra());
        // Without an address there is nothing to show, so the screen closes at once.
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }
        mWebView.loadUrl(NetManager.serverUrl(url));
    }

    /** The extra that names the page. */
    protected String urlExtra() {
        return ProtocolViewSDK.PRIVACY_URL;
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
