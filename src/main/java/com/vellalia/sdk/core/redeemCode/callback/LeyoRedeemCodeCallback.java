/*
 * Callbacks for code redemption: gift list text, or error message.
 */
package com.vellalia.sdk.core.redeemCode.callback;

public interface LeyoRedeemCodeCallback {
    void onSuccess(String gifts);
    void onFailed(String msg);
}
