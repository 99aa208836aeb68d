package com.zalnera.account;

import com.pptv.thridapp.MatrixCallback;
import com.zalnera.videoplayer.utils.LogUtils;

/**
 * Hands the account service's answer to the caller's listener, logging a failure under the
 * request's name.
 */
class ListenerCallback implements MatrixCallback {
    private final String name;
    private final AccountListener listener;

    ListenerCallback(String name, AccountListener listener) {
        this.name = name;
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
        LogUtils.error(name + " failed: " + code + " " + message);
        if (listener != null) {
            listener.onFailure(code, message);
        }
    }
}
