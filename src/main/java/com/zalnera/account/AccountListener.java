package com.zalnera.account;

/**
 * Receives the outcome of one Account request.
 */
public interface AccountListener {
    /** result: the service's answer as JSON text. */
    void onSuccess(String result);

    void onFailure(int code, String message);
}
