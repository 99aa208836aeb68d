/*
 * Stand-in for the Duiba credits-mall page (vendor sample code the app would carry, not served):
 * a plain page with a web view that opens the "url" extra. A tap on a duiba login link (a URL with
 * "duiba-login" in it) goes to the listener's onLoginClick, a share link to onShareClick.
 */
package cn.com.duiba.credits;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CreditActivity extends Activity {
    public static CreditsListener creditsListener;

    public interface CreditsListener {
        void onLoginClick(WebView webView, String currentUrl);

        void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle);
    }

    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (creditsListener != null && url.contains("duiba-login")) {
                    creditsListener.onLoginClick(view, view.getUrl());
                    return true;
                }
                if (creditsListener != null && url.contains("duiba-share")) {
                    Uri uri = Uri.parse(url);
                    creditsListener.onShareClick(view, uri.getQueryParameter("shareUrl"), uri.getQueryParameter("shareThumbnail"),
                            uri.getQueryParameter("shareTitle"), uri.getQueryParameter("shareSubtitle"));
                    return true;
                }
                return false;
            }
        });
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }
}
