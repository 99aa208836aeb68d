package com.fentera.comi.web.core;

/**
 * What a ComiCoreWebView tells its host about the page it loads.
 */
public interface IComiCoreWebInterface {
    void onReceiveTitle(String title);

    void onPageStart(String url, boolean isLoadingSilently);

    void onPageFinish(String url, boolean isLoadingSilently);

    void onPageError(int errorCode, String description);

    void onLoadingProgress(int newProgress);
}
