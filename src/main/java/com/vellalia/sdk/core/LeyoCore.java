/*
 * Keeps the SDK's shared state in one lazily created instance and runs its startup sequence.
 * initSDK checks the activity and app id, stores the caller's values, and starts several
 * asynchronous steps. It posts a delayed message to a main-looper handler, which then sets the
 * init flag and fetches server configs. It also registers an activity lifecycle observer and, on
 * the UI thread, reads the user agent and asks the MDID helper for the OAID. The init callback
 * fires only from the config fetch, once the delay has passed. The getters return whatever these
 * steps have stored so far.
 */
package com.vellalia.sdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.vellalia.sdk.core.callback.LeyoSDKInitCallback;
import com.vellalia.sdk.core.gameData.LeyoGameServerData;
import com.vellalia.sdk.core.gameData.bean.LeyoConfigs;
import com.vellalia.sdk.core.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.core.life.ActivityLifeCycle;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.utils.BasicInfoUtil;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.view.LeyoTipDialog;

public class LeyoCore {

    private static LeyoCore instance = null;

    /**
     * Holds "1.0" until initSDK replaces it with the value from BasicInfoUtil.getVersion.
     */
    private String mVer = "1.0";
    /**
     * Stays empty until the identifier listener in initSDK delivers an OAID, which happens
     * asynchronously.
     */
    private String mOaid = "";
    /**
     * Holds the literal text "null" until the UI-thread runnable in initSDK stores the real user
     * agent.
     */
    private String mUserAgent = "null";

    private String mAppId = "";
    private String mDid = "";
    private String mChannel = "";
    private Activity mActivity;
    private LeyoSDKInitCallback mLeyoSDKInitCallback;
    private ActivityLifeCycle mActivityLifeCycle;

    /**
     * The message code the handler checks before marking init done and fetching configs.
     */
    private final int INIT_MSG = 0;

    /**
     * Set only by the handler, about one second after initSDK, not when initSDK returns.
     */
    private boolean isInit = false;

    public LeyoCore() {
    }

    public static LeyoCore getInstance() {
        if (instance == null) {
            synchronized (LeyoCore.class) {
                instance = new LeyoCore();
            }
        }
        return instance;
    }

    public void setDebug(boolean isDebug) {
        LeyoLogUtil.setDebug(isDebug);
    }

    /**
     * A null activity or an empty app id ends the call early and reports (false, 1) without
     * storing anything; a null callback is allowed on every path.
     */
    public void initSDK(Activity activity, String appid, String did, String channel, LeyoSDKInitCallback initSDKCallback) {
        if (activity == null) {
            LeyoLogUtil.logE("activity is null");
            if (initSDKCallback != null) {
                initSDKCallback.onInitialized(false, 1);
            }
            return;
        }
        if (TextUtils.isEmpty(appid)) {
            LeyoLogUtil.logE("appid is null");
            if (initSDKCallback != null) {
                initSDKCallback.onInitialized(false, 1);
            }
            return;
        }

        mActivity = activity;
        mAppId = appid;
        mDid = did;
        mChannel = channel;
        mLeyoSDKInitCallback = initSDKCallback;
        mVer = BasicInfoUtil.getVersion(mActivity);
        // The handler runs a 1000 ms later on the main looper, so isInitSDK stays false and the
        // callback stays silent until then.
        mHandler.sendEmptyMessageDelayed(INIT_MSG, 1000);
        // Stored in whole seconds: 1700000000123 ms becomes 1700000000.
        ActivityLifeCycle.inAppTime = System.currentTimeMillis() / 1000;
        registerLifeCycle(mActivity);

        // The user agent lookup and the OAID request both run inside this UI-thread runnable.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUserAgent = BasicInfoUtil.getUserAgent(mActivity.getApplicationContext());
                LeyoLogUtil.logI("LeyoCore initSDK userAgent\n" + mUserAgent);
                try {
                    // The OAID arrives later through OnSupport, so getOaid can still return ""
                    // right after init.
                    MdidSdkHelper.InitSdk(activity.getApplicationContext(), true, new IIdentifierListener() {
                        @Override
                        public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                            if (idSupplier != null) {
                                mOaid = idSupplier.getOAID();
                            }
                            LeyoLogUtil.logI("LeyoCore initSDK oaid\n" + mOaid);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    LeyoLogUtil.logE("LeyoCore initSDK Exception\n" + e.getMessage());
                }
            }
        });
    }

    // Marks the SDK as initialized and fetches the server configs after the init delay
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == INIT_MSG) {
                isInit = true;
                getConfigs();
            }
        }
    };

    /**
     * Uses the activity stored by initSDK. Each outcome delivers the init callback exactly once.
     */
    public void getConfigs() {
        LeyoGameServerData.getInstance().getConfigs(mActivity, new LeyoConfigsCallback() {
            @Override
            public void onSuccess(LeyoConfigs configs) {
                // The dialog is shown before the callback is invoked.
                LeyoTipDialog.getInstance().show(mActivity, "初始化",
                        "初始化配置成功\nappid: " + mAppId
                                + "\nchannel: " + mChannel
                                + "\nversion: " + mVer
                );
                if (mLeyoSDKInitCallback != null) {
                    mLeyoSDKInitCallback.onInitialized(true, configs.getRealNameType());
                }
            }

            @Override
            public void onFailed(String message) {
                if (mLeyoSDKInitCallback != null) {
                    // A failed fetch still reports true, with 1 in place of the server's real-name
                    // type.
                    mLeyoSDKInitCallback.onInitialized(true, 1);
                }
            }
        });
    }

    public Activity getActivity() {
        return mActivity;
    }

    public boolean isInitSDK() {
        return isInit;
    }

    public String getLoginToken(Activity activity) {
        return LeyoGameServerLogin.getInstance().getLoginToken();
    }

    public String getAppId() {
        return mAppId;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getDid() {
        return mDid;
    }

    public String getOaid() {
        return mOaid;
    }

    public String getVersion() {
        return mVer;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    /**
     * The observer is created on the UI thread, so mActivityLifeCycle stays null until that
     * runnable runs.
     */
    public void registerLifeCycle(Activity activity) {
        if (activity == null) {
            return;
        }
        if (mActivityLifeCycle == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivityLifeCycle = new ActivityLifeCycle();
                    activity.getApplication().registerActivityLifecycleCallbacks(mActivityLifeCycle);
                }
            });
        }
    }

    public void unregisterLifeCycle(Activity activity) {
        if (activity == null) {
            return;
        }
        // The reference is cleared after unregistering, so a later registerLifeCycle call can
        // register a new observer.
        if (mActivityLifeCycle != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifeCycle);
            mActivityLifeCycle = null;
        }
    }
}
