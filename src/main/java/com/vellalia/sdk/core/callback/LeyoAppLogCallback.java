package com.vellalia.sdk.core.callback;

/**
 * Called once AppLog has loaded its ids, with AppLog's device id.
 */
public interface LeyoAppLogCallback {
    void onInitialized(String did);
}
