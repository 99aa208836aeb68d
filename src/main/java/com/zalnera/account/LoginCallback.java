package com.zalnera.account;

import com.zalnera.videoplayer.utils.LogUtils;

/**
 * Hands the login answer to the caller's listener, logging which user it was for.
 */
class LoginCallback extends ListenerCallback {
    private final String username;

    LoginCallback(Account account, String username, AccountListener listener) {
        super("login " + username, listener);
        this.username = username;
    }

    @Override
    public void onSuccess(String result) {
        LogUtils.error("login ok: " + username);
        super.onSuccess(result);
    }
}
