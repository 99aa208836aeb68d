/*
 * Stand-in for Umeng push (com.umeng.message), whose service can't be had: the answer type of
 * PushAgent.addAlias.
 */
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean success, String message);
    }
}
