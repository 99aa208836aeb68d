/*
 * Stand-in for the PPTV account SDK's result callback (com.pptv.thridapp), which is not served:
 * Matrix answers every request through one of these.
 */
package com.pptv.thridapp;

public interface MatrixCallback {
    /** result: the answer as a JSON object text. */
    void onSuccess(String result);

    void onFail(int code, String message);
}
