/*
 * Stand-in for ByteDance's AppLog analytics SDK (com.bytedance.applog), which is not served:
 * the init settings AppLog.init receives.
 */
package com.bytedance.applog;

/**
 * Only stores settings; this stub's AppLog.init ignores them, while the SDK's init reads app id
 * and channel from here.
 */
public class InitConfig {
    private final String mAid;
    private final String mChannel;
    private int mUriConfig;
    private boolean mImeiEnable;
    private boolean mAutoTrackEnabled;
    private boolean mLogEnable;
    private boolean mEnablePlay;
    private int mTrackCrashType;

    public InitConfig(String aid, String channel) {
        mAid = aid;
        mChannel = channel;
    }

    public String getAid() {
        return mAid;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setUriConfig(int uriConfig) {
        mUriConfig = uriConfig;
    }

    public void setImeiEnable(boolean enable) {
        mImeiEnable = enable;
    }

    public void setAutoTrackEnabled(boolean enable) {
        mAutoTrackEnabled = enable;
    }

    public void setLogEnable(boolean enable) {
        mLogEnable = enable;
    }

    public boolean isLogEnable() {
        return mLogEnable;
    }

    public void setEnablePlay(boolean enable) {
        mEnablePlay = enable;
    }

    public void setTrackCrashType(int type) {
        mTrackCrashType = type;
    }
}
