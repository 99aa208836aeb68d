package com.zalnera.account;

/**
 * Hands the UserScore answer to the caller's listener.
 */
class UserScoreCallback extends ListenerCallback {
    UserScoreCallback(Account account, AccountListener listener) {
        super("UserScore", listener);
    }
}
