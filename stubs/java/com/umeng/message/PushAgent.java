/*
 * Stand-in for Umeng push (com.umeng.message), whose service can't be had. A plain stand-in: the
 * push service is never reached, so registration fails and the device gets no registration id;
 * aliases are refused until it has one. The channel and click handler are kept.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent sInstance;

    private String mChannel;
    private UmengNotificationClickHandler mClickHandler;
    private String mRegistrationId;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void setMessageChannel(String channel) {
        mChannel = channel;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("-1", "push service unavailable");
        }
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }

    /** The app-start statistic each screen reports; the push service is not reached. */
    public void onAppStart() {
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        if (callback != null) {
            callback.onMessage(false, "not registered");
        }
    }
}
