package com.zalnera.account;

import com.pptv.thridapp.MatrixCallback;
import com.zalnera.videoplayer.utils.LogUtils;

/**
 * Hands the login answer to the caller's listener, logging which user it was for.
 */
class LoginCallback implements MatrixCallback {
    private final Account account;
    private final String username;
    private final AccountListener listener;

    LoginCallback(Account account, String username, AccountListener listener) {
        this.account = account;
        this.username = username;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String result) {
        LogUtils.error("login ok: " + username);
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    @Override
    public void onFail(int code, String message) {
        LogUtils.error("login failed: " + username + " " + code + " " + message);
        if (listener != null) {
            listener.onFailure(code, message);
        }
    }
}
