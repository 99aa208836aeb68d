package com.zalnera.account;

/**
 * Hands the AuthCode answer to the caller's listener.
 */
class AuthCodeCallback extends ListenerCallback {
    AuthCodeCallback(Account account, AccountListener listener) {
        super("AuthCode", listener);
    }
}
