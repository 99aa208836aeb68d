/*
 * Stand-in for Umeng push (com.umeng.message), whose service can't be had: the answer to
 * PushAgent.register.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
