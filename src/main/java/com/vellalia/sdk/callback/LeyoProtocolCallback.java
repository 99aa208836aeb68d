package com.vellalia.sdk.callback;

/**
 * Answers the privacy protocol view: onAccept once the user agreed (now or at an earlier start),
 * onReject when the user refused.
 */
public interface LeyoProtocolCallback {
    void onAccept();

    void onReject();
}
