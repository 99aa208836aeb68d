package com.vellalia.comico.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.vellalia.sdk.core.http.NetManager;

/**
 * The privacy policy page of the Mine tab: the same policy the start-up protocol and the settings
 * link to, shown in a web view (through the comi.server setting when set).
 */
public class PrivacyActivity extends AppCompatActivity {
    public static final String PRIVACY_URL = "https://docs.example/pages/guide.html";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(NetManager.serverUrl(PRIVACY_URL));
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
