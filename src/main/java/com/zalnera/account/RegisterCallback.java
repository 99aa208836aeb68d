package com.zalnera.account;

/**
 * Hands the Register answer to the caller's listener.
 */
class RegisterCallback extends ListenerCallback {
    RegisterCallback(Account account, AccountListener listener) {
        super("Register", listener);
    }
}
