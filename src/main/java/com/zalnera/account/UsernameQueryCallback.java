package com.zalnera.account;

import com.pptv.thridapp.MatrixCallback;
import com.zalnera.videoplayer.utils.LogUtils;

/**
 * Hands the account service's answer to the caller's listener.
 */
class UsernameQueryCallback implements MatrixCallback {
    private final Account account;
    private final AccountListener listener;

    UsernameQueryCallback(Account account, AccountListener listener) {
        this.account = account;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    @Override
    public void onFail(int code, String message) {
        LogUtils.error("UsernameQuery failed: " + code + " " + message);
        if (listener != null) {
            listener.onFailure(code, message);
        }
    }
}
