package com.zalnera.account;

/**
 * Hands the UserInfo answer to the caller's listener.
 */
class UserInfoCallback extends ListenerCallback {
    UserInfoCallback(Account account, AccountListener listener) {
        super("UserInfo", listener);
    }
}
