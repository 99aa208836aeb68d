package com.vellalia.sdk.core.callback;

/**
 * Result of LeyoSDK.initSDK: whether it was initialized, and the real-name type of the remote
 * config (1 when none was fetched).
 */
public interface LeyoSDKInitCallback {
    void onInitialized(boolean success, int realNameType);
}
