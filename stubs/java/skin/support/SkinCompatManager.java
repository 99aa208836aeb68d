/*
 * Stand-in for skin-support's SkinCompatManager (the library is not served): it keeps the
 * inflaters it is given and the name of the skin that is loaded, with only the calls this app makes.
 */
package skin.support;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import skin.support.app.SkinLayoutInflater;

public class SkinCompatManager {
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 1;

    private static SkinCompatManager sInstance;
    private final Application mApplication;
    private final List<SkinLayoutInflater> mInflaters = new ArrayList<>();
    private String mSkinName = "";

    private SkinCompatManager(Application application) {
        mApplication = application;
    }

    public static SkinCompatManager withoutActivity(Application application) {
        sInstance = new SkinCompatManager(application);
        return sInstance;
    }

    public static SkinCompatManager getInstance() {
        return sInstance;
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        mInflaters.add(inflater);
        return this;
    }

    public List<SkinLayoutInflater> getInflaters() {
        return mInflaters;
    }

    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        return this;
    }

    public SkinCompatManager setSkinAllActivityEnable(boolean enable) {
        return this;
    }

    /** Loads the skin that was in use last time: none is kept here, so the default stays. */
    public void loadSkin() {
    }

    public void loadSkin(String skinName, Object listener, int strategy) {
        mSkinName = skinName == null ? "" : skinName;
    }

    public void restoreDefaultTheme() {
        mSkinName = "";
    }

    public String getCurSkinName() {
        return mSkinName;
    }
}
