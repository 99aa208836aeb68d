/*
 * Public entry point that hands each call on to the core classes. initSDK rejects a null parameter
 * object and then calls LeyoCore.initSDK on the UI thread with the builder's three values. Both
 * login methods pass their arguments directly to LeyoGameServerLogin.
 */
package com.vellalia.sdk.core;

import android.app.Activity;

import com.vellalia.sdk.core.callback.LeyoSDKInitCallback;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.core.utils.LeyoLogUtil;

public class LeyoSDK {

    private static LeyoSDK instance = null;

    public static LeyoSDK getInstance() {
        if (instance == null) {
            synchronized (LeyoSDK.class) {
                instance = new LeyoSDK();
            }
        }
        return instance;
    }

    /**
     * A null initParam reports (false, 1) and returns. Any other input goes to LeyoCore, which
     * performs its own checks.
     */
    public void initSDK(Activity activity, LeyoInitParam initParam, LeyoSDKInitCallback callback) {
        if (initParam == null) {
            LeyoLogUtil.logE("LeyoSDK initSDK: initParam is null");
            if (callback != null) {
                callback.onInitialized(false, 1);
            }
            return;
        }
        LeyoLogUtil.logI("LeyoSDK initSDK: initParam: " + initParam.toString());
        // LeyoCore.initSDK runs inside this UI-thread runnable, so it starts after this method has
        // returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LeyoCore.getInstance().initSDK(activity, initParam.mLeyoAppid, initParam.mDid, initParam.mChannel, callback);
            }
        });
    }

    public void login(int loginType, LeyoLoginCallback loginCallback) {
        LeyoGameServerLogin.getInstance().login(loginType, loginCallback);
    }

    public void lyLogin(String token, LeyoLoginCallback loginCallback) {
        LeyoGameServerLogin.getInstance().lyLogin(token, loginCallback);
    }
}
