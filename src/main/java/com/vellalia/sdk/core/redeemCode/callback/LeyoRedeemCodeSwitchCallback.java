package com.vellalia.sdk.core.redeemCode.callback;

/**
 * isOpen is the server's is_open value; 0 means closed.
 */
public interface LeyoRedeemCodeSwitchCallback {
    void onResult(int isOpen);
}
