/*
 * Receives one result made of an enabled flag and an integer time value.
 */
package com.vellalia.sdk.callback;

public interface LeyoRealNameInfoCallback {
    void onResult(boolean enabled, int enabledTime);
}
