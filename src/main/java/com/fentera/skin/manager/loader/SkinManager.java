/*
 * Lazily created singleton that owns the active skin, an uninstalled package file whose Resources
 * stand in for the app's own when looking up colors, drawables, color state lists and dimensions.
 * init copies the bundled night skin from assets to local storage in the background, and apply
 * refuses to switch until that copy succeeds. apply either resets to the app's resources or starts
 * an asynchronous load. Back on the main thread, that load swaps in the new Resources and notifies
 * attached ISkinUpdate observers. Lookups map an app resource id to its entry name, search the
 * skin package, and fall back to the app's value.
 */
package com.fentera.skin.manager.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import com.fentera.comi.BaseConfig;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.TimeTool;
import com.fentera.skin.manager.entity.SkinAttr;
import com.fentera.skin.manager.listener.ILoaderListener;
import com.fentera.skin.manager.listener.ISkinUpdate;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤管理加载机制<br>
 * 工具类——加载皮肤包中Resource《资源集合》
 * 
 */
public class SkinManager {

    /**
     * The asset name and the local file name are this id plus ".skin", and load requires the
     * archive's package name to equal it.
     */
    private static final String NIGHT_SKIN_ID = "com.fentera.skin.night_v2";

    /**
     * Application context set in init; every lookup and the reset path dereference it, so init
     * must run first.
     */
    private Context mContext;
    /**
     * Null until a skin is applied or reset; lookups treat null like the default skin.
     */
    private Resources mResources;
    /**
     * Null or the app's own package name counts as the default skin in isDefaultSkin.
     */
    private String mCurrentSkinId; // 当前加载皮肤包Id
    private List<ISkinUpdate> mSkinObservers;
    /**
     * Set by load and cleared in its onPostExecute; while true, apply fails at once instead of
     * starting a second load.
     */
    private boolean mIsLoadingSkin = false;
    /**
     * Becomes true only after prepareSkinFile's copy succeeds; until then any apply naming a skin
     * other than the current one fails.
     */
    private boolean mIsPreapredFile = false;

    // 单例实现
    private static final Object synchronizedLock = new Object();
    private static SkinManager instance;

    /**
     * Creates the single instance on first call, re-checking inside the lock so two threads racing
     * on that first call construct it once.
     */
    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (synchronizedLock) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the skin's Resources, the app's own after a reset, or null before any switch.
     */
    public Resources getResources() {
        return mResources;
    }

    /**
     * Keeps the application context rather than the caller's, and starts the asynchronous
     * night-skin copy.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        prepareSkinFile();
    }

    public void clearObservers() {
        if (mSkinObservers != null) {
            mSkinObservers.clear();
        }
    }

    public boolean isNightMode() {
        return TextTool.isSame(mCurrentSkinId, NIGHT_SKIN_ID);
    }

    /**
     * From night it resets to the default skin with a null id; from any other skin, including a
     * non-night one, it applies night.
     */
    public void switchNightMode(ILoaderListener listener) {
        if (isNightMode()) {
            apply(null, listener);
        } else {
            apply(NIGHT_SKIN_ID, listener);
        }
    }

    /**
     * 换肤，按packageId加载
     *
     * @param skinPackageId Apk packageId
     * @param listener ILoaderListener
     */
    public void apply(String skinPackageId, ILoaderListener listener) {
        // Requesting the skin already active reports success without touching resources, observers
        // or the saved night flag.
        if (TextTool.isSame(skinPackageId, mCurrentSkinId)) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }

        // A load in flight or a missing night-skin copy makes the request fail rather than wait or
        // queue.
        if (mIsLoadingSkin || !mIsPreapredFile) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        if (TextTool.isSame(skinPackageId, mCurrentSkinId)) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }

        // An empty id resets to the app's own resources synchronously and still notifies
        // observers, which also stores the night flag as false.
        if (TextTool.isEmpty(skinPackageId)) {
            mCurrentSkinId = null;
            mResources = mContext.getResources();
            notifySkinUpdate();
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }

        // For example, the night id maps to "<local skin path>/com.fentera.skin.night_v2.skin".
        final String skinPackagePath = FileTool.mergePath(BaseConfig.getLocalSkinPath(), skinPackageId + ".skin");
        if (TextTool.isEmpty(skinPackagePath)) {
            if (listener != null) {
                listener.onFailed();
            }
        } else {
            // The outcome is reported later from load's onPostExecute, after apply has returned.
            load(skinPackageId, skinPackagePath, listener);
        }
    }

    /**
     * The list is created lazily, and an observer already attached is ignored, so each is notified
     * once per update.
     */
    public void attach(ISkinUpdate observer) {
        if (mSkinObservers == null) {
            mSkinObservers = new ArrayList<>();
        }

        if (!mSkinObservers.contains(observer)) {
            mSkinObservers.add(observer);
        }
    }

    /**
     * Detaching an observer that was never attached, or before any attach, does nothing.
     */
    public void detach(ISkinUpdate observer) {
        if (mSkinObservers == null) {
            return;
        }

        if (mSkinObservers.contains(observer)) {
            mSkinObservers.remove(observer);
        }
    }

    /**
     * Shorthand that drops the source-skin marker from getColorVal.
     */
    public int getColor(int resId) {
        return getColorVal(resId).mColor;
    }

    /**
     * An app dimen whose entry name is "title_size" is looked up as dimen "title_size" in the skin
     * package. The app's value is used when the skin lacks it (identifier 0) or cannot read it.
     * The result is a pixel size from getDimensionPixelSize.
     */
    public int getDimension(int resId) {
        if (mResources == null || isDefaultSkin()) {
            return mContext.getResources().getDimensionPixelSize(resId);
        }

        String resName = mContext.getResources().getResourceEntryName(resId);
        int trueResId = mResources.getIdentifier(resName, "dimen", mCurrentSkinId);
        if (trueResId != 0) {
            try {
                return mResources.getDimensionPixelSize(trueResId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                return mContext.getResources().getDimensionPixelSize(resId);
            }
        }

        return mContext.getResources().getDimensionPixelSize(resId);
    }

    public Drawable getDrawable(int resId) {
        return getDrawableVal(resId).mDrawable;
    }


    /**
     * mFromSkinId is set only when the drawable really came from the skin package. It stays unset
     * for the default skin and for every fallback, so callers can tell the two apart.
     */
    public SkinAttr.DrawableAttrValue getDrawableVal(int resId) {
        SkinAttr.DrawableAttrValue drawableAttrValue = new SkinAttr.DrawableAttrValue();
        if (mResources == null || isDefaultSkin()) {
            drawableAttrValue.mDrawable = mContext.getResources().getDrawable(resId);
            return drawableAttrValue;
        }

        String resName = mContext.getResources().getResourceEntryName(resId);
        int trueResId = mResources.getIdentifier(resName, "drawable", mCurrentSkinId);
        Drawable drawable;
        if (trueResId != 0) {
            try {
                // Below API 22 the single-argument overload is used; from 22 on, the overload with
                // a null theme is used.
                if (Build.VERSION.SDK_INT < 22) {
                    drawable = mResources.getDrawable(trueResId);
                } else {
                    drawable = mResources.getDrawable(trueResId, null);
                }
                drawableAttrValue.mFromSkinId = mCurrentSkinId;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                drawable = mContext.getResources().getDrawable(resId);
            }
        } else {
            drawable = mContext.getResources().getDrawable(resId);
        }
        drawableAttrValue.mDrawable = drawable;
        return drawableAttrValue;
    }

    public SkinAttr.ColorAttrValue getColorVal(int resId) {
        SkinAttr.ColorAttrValue colorAttrValue = new SkinAttr.ColorAttrValue();
        // With no skin Resources or with the default skin, the app's color is returned and
        // mFromSkinId stays unset.
        if (mResources == null || isDefaultSkin()) {
            colorAttrValue.mColor = mContext.getResources().getColor(resId);
            return colorAttrValue;
        }

        String resName = mContext.getResources().getResourceEntryName(resId);
        // The entry name, e.g. "text_main", is resolved as a color in the skin package; 0 means
        // the skin has no such color and the app's value is used.
        int trueResId = mResources.getIdentifier(resName, "color", mCurrentSkinId);
        int color;
        if (trueResId != 0) {
            try {
                color = mResources.getColor(trueResId);
                colorAttrValue.mFromSkinId = mCurrentSkinId;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                color = mContext.getResources().getColor(resId);
            }
        } else {
            color = mContext.getResources().getColor(resId);
        }

        colorAttrValue.mColor = color;

        return colorAttrValue;
    }

    public SkinAttr.ColorStateListAttrVal getColorStateListVal(int resId) {
        SkinAttr.ColorStateListAttrVal colorStateListAttrVal = new SkinAttr.ColorStateListAttrVal();
        if (mResources == null || isDefaultSkin()) {
            colorStateListAttrVal.mColorStateList = mContext.getResources().getColorStateList(resId);
            return colorStateListAttrVal;
        }

        String resName = mContext.getResources().getResourceEntryName(resId);
        // Color state lists share the "color" resource type, so the same name lookup as
        // getColorVal applies.
        int trueResId = mResources.getIdentifier(resName, "color", mCurrentSkinId);
        ColorStateList colorStateList;
        if (trueResId != 0) {
            try {
                // Below API 23 the single-argument overload is used; from 23 on, the overload with
                // a null theme is used.
                if (Build.VERSION.SDK_INT < 23) {
                    colorStateList = mResources.getColorStateList(trueResId);
                } else {
                    colorStateList = mResources.getColorStateList(trueResId, null);
                }
                colorStateListAttrVal.mFromSkinId = mCurrentSkinId;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                colorStateList = mContext.getResources().getColorStateList(resId);
            }
        } else {
            colorStateList = mContext.getResources().getColorStateList(resId);
        }

        colorStateListAttrVal.mColorStateList = colorStateList;

        return colorStateListAttrVal;
    }


    /**
     * Package-private so SkinInflaterFactory can skip applying during inflation; an empty id or
     * the app's own package name both count as default.
     */
    boolean isDefaultSkin() {
        return TextTool.isEmpty(mCurrentSkinId) || TextTool.isSame(mCurrentSkinId, AppInfo.getPackageName());
    }

    /**
     * True when the time normalised by TimeTool.checkTimeUnit lies in the half-open stored range
     * from begin up to end. With both stored values at their default 0, the range is empty and
     * this returns false.
     */
    private boolean isInEventTime() {
        long beginTime = PreferenceTool.loadLong("anniversary_begin_time", 0);
        long endTime = PreferenceTool.loadLong("anniversary_end_time", 0);
        long currentTime = TimeTool.checkTimeUnit(System.currentTimeMillis());
        return currentTime >= beginTime && currentTime < endTime;
    }

    private void notifySkinUpdate() {
        // Persists whether night is active so that prepareSkinFile can restore it after the next
        // init.
        if(TextTool.isSame(mCurrentSkinId, NIGHT_SKIN_ID)) {
            PreferenceTool.saveBoolean("is_night_mode", true);
        } else {
            PreferenceTool.saveBoolean("is_night_mode", false);
        }

        if (mSkinObservers == null) {
            return;
        }

        // Observers are called in attach order on the thread that triggered the update.
        for (ISkinUpdate skinUpdate : mSkinObservers) {
            skinUpdate.onThemeUpdate();
        }
    }

    private void prepareSkinFile() {
        // The copy runs off the main thread. onPostExecute runs on it, sets the prepared flag, and
        // reapplies night if the saved flag says so.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return prepareFile(NIGHT_SKIN_ID);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A failed copy leaves the prepared flag false, so switching to another skin fails
                // until a later init succeeds.
                if(result) {
                    mIsPreapredFile = true;
                    if(PreferenceTool.loadBoolean("is_night_mode", false)) {
                        apply(NIGHT_SKIN_ID, null);
                    } else {
                        isInEventTime();
                    }
                }
            }

            // Copies assets "<skinId>.skin" to the local skin path; an existing file there is
            // reused as is and returns true.
            private boolean prepareFile(String skinId) {
                String filePath = FileTool.mergePath(BaseConfig.getLocalSkinPath(), skinId + ".skin");

                if (FileTool.isFileExist(filePath)) {
                    return true;
                }

                ReadableByteChannel inChannel = null;
                FileChannel outChannel = null;

                try {
                    FileTool.ensureFile(filePath);

                    inChannel = Channels.newChannel(new BufferedInputStream(AppInfo.getApplicationContext().getAssets().open(skinId + ".skin")));
                    outChannel = new FileOutputStream(filePath).getChannel();
                    // 内存分配
                    ByteBuffer buff = ByteBuffer.allocate(8 * 1024);
                    // Copies in 8 KB chunks: read fills buff, flip limits it to the bytes read,
                    // write drains it, and clear readies it for the next read; -1 marks the end of
                    // the asset.
                    while (inChannel != null && (inChannel.read(buff)) != -1) {
                        buff.flip();
                        outChannel.write(buff); // 将当前内容读取到ByteBuffer中，然后写入
                        buff.clear();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial copy is deleted so the existence check does not accept it next
                    // time.
                    new File(filePath).delete();
                    return false;
                } finally {
                    try {
                        if (inChannel != null) {
                            inChannel.close();
                        }

                        if (outChannel != null) {
                            outChannel.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return true;
            }
        }.execute();
    }

    private void load(final String skinPackageId, final String skinPackagePath, final ILoaderListener listener) {
        // Set before the task starts so that another apply during loading fails; onPostExecute
        // clears it on both outcomes.
        mIsLoadingSkin = true;

        new AsyncTask<String, Void, Resources>() {

            @Override
            protected Resources doInBackground(String... params) {

                try {
                    // execute passes the id then the path, so params[0] is the id and params[1]
                    // the path.
                    if (params.length != 2) {
                        return null;
                    }

                    String skinId = params[0];
                    String skinPath = params[1];

                    // 参数校验
                    if (TextTool.isEmpty(skinId) || TextTool.isEmpty(skinPackagePath)) {
                        return null;
                    }

                    // 文件存在性校验
                    File file = new File(skinPath);
                    if (!file.exists()) {
                        return null;
                    }

                    // PackageId 校验
                    PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(skinPath, PackageManager.GET_ACTIVITIES);
                    if (!TextTool.isSame(skinId, packageInfo.packageName)) {
                        return null;
                    }

                    // A fresh AssetManager pointed at the skin file by reflection yields Resources
                    // that read the uninstalled package. The app's display metrics and
                    // configuration make density and qualifiers resolve as they do for the app.
                    AssetManager assetManager = AssetManager.class.newInstance();
                    // 该方法在AssetManager中的应用是隐藏的
                    Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
                    // 将未安装的Apk文件的添加进AssetManager中，第二个参数是Apk 文件的路径
                    addAssetPath.invoke(assetManager, skinPath);

                    Resources superRes = mContext.getResources();

                    return new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Resources result) {
                // Runs on the main thread and clears the busy flag whatever the outcome. On
                // failure the previous skin and its resources stay in effect.
                mIsLoadingSkin = false;

                if (result != null) {
                    mResources = result;
                    mCurrentSkinId = skinPackageId;
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    // Observers run after the listener, and only once mResources and
                    // mCurrentSkinId already point at the new skin.
                    notifySkinUpdate();
                } else {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        }.execute(skinPackageId, skinPackagePath);
    }
}
