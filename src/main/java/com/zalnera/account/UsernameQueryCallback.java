package com.zalnera.account;

/**
 * Hands the UsernameQuery answer to the caller's listener.
 */
class UsernameQueryCallback extends ListenerCallback {
    UsernameQueryCallback(Account account, AccountListener listener) {
        super("UsernameQuery", listener);
    }
}
