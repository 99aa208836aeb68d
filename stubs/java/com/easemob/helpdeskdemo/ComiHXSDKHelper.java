/*
 * Stand-in for the Easemob (Huanxin) customer-service chat SDK and the app's helper around it,
 * whose service can't be had. A plain stand-in: the chat service is never reached, so the helper
 * keeps the context it is started with and there is never a signed-in chat user to log out.
 */
package com.easemob.helpdeskdemo;

import android.content.Context;

public class ComiHXSDKHelper {
    private static ComiHXSDKHelper sInstance;

    private Context mContext;

    /** The helper made last (the app makes one at start). */
    public ComiHXSDKHelper() {
        sInstance = this;
    }

    public static ComiHXSDKHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ComiHXSDKHelper();
        }
        return sInstance;
    }

    public void onInit(Context context) {
        mContext = context != null ? context.getApplicationContext() : null;
    }

    /** Signs the device's chat user in: the service can't be reached, so no one is signed in. */
    public void checkLogin() {
    }

    public void logout() {
    }
}
