/*
 * Receives a login outcome: the server user id, or an error message.
 */
package com.vellalia.sdk.core.login.callback;

/**
 * description：登录回调
 */

public interface LeyoLoginCallback {

    void onLoginSuccess(String userId);

    void onLoginFailed(String errorMessage);
}
