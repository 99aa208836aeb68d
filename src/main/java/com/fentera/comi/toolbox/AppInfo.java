/*
 * Holds app-wide static facts (package name, label, version, channel, device ID, debug flag). Each
 * is read lazily from the application Context copied from ToolBox.APP_CONTEXT, then cached in a
 * static field so later calls skip the lookup. Every lazy getter first checks that this Context is
 * non-null and otherwise returns its cached or default value. The channel comes from a marker
 * entry inside the installed APK or, failing that, from manifest meta-data, and may get a
 * persisted gray suffix chosen by a random draw; isGrayChannel and isCurrentChannel depend on that
 * suffix. The device ID is hashed from the serial and ANDROID_ID or, when those look unusable,
 * built from a random UUID kept in preferences.
 */
package com.fentera.comi.toolbox;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 应用信息接口
 */
public class AppInfo {
    private static final String TAG = "AppInfo";

    // 设备ID区分不同的计算方式
    private static final String DEVICE_ID_ANDROID_REAL = "01";
    private static final String DEVICE_ID_ANDROID_RANDOM = "02";

    // 配置项
    public static boolean SUPPORT_SHARE = true;                 // 是否支持分享
    /**
     * Like the other flags here, this is public and non-final, so any code may change it at
     * runtime; isSupportAnime, isSupportVip and isSupportMall just return three of these flags.
     */
    public static boolean SUPPORT_ABOUTUS = true;               // 是否支持APP关于我们页面
    public static boolean SUPPORT_THIRDPART_LOGIN = true;       // 是否支持第三方登录
    public static boolean SUPPORT_SCHEME = true;                // 是否支持SCHEME跳转
    public static boolean SUPPORT_CHECK_UPDATE = false;         // 是否支持检查更新
    public static boolean SUPPORT_APK_DOWNLOAD = true;          // 是否支持APK下载更新
    public static boolean SUPPORT_SPLASH = true;                // 是否支持闪屏页
    public static boolean SUPPORT_VIP = true;                   // 是否支持vip
    public static boolean SUPPORT_ANIME = true;                 // 是否支持动画
    public static boolean SUPPORT_MALL = true;                  // 是否支持商城
    public static boolean SUPPORT_FEEDBACK = true;              // 是否支持反馈
    public static boolean SUPPORT_INTRO_TAG = true;             // 是否支持简介中的漫画标签
    public static boolean SUPPORT_INTRO_SCORE = true;           // 是否支持简介中的评分
    public static boolean SUPPORT_ONLY_PLAY = false;            // 是否全影片
    public static boolean SUPPORT_OFFICIAL_WEBSITE_INTRO = true;// 是否支持官网简介
    public static boolean SUPPORT_WECHAT_PAY = true;            // 是否支持微信支付
    public static boolean SUPPORT_ALIPAY = true;                // 是否支持支付宝支付
    public static boolean SUPPORT_QQ_PAY = true;                // 是否支持QQ支付
    public static boolean SUPPORT_GOOGLE_PAY = true;            // 是否支持Google支付
    public static boolean SUPPORT_READER_END_POST = true;       // 是否支持阅读器尾页显示帖子
    public static boolean SUPPORT_READER_TOOLBAR_POST = true;   // 是否支持阅读器工具栏显示帖子
    public static boolean SUPPORT_READER_RECOMMEND = true;      // 是否支持阅读器推荐漫画
    public static boolean SUPPORT_BAIDU_AD = true;              // 是否支持百度广告
    public static boolean SUPPORT_GDT_AD = true;                // 是否支持GDT广告
    public static boolean SUPPORT_ADMOB = false;                // 是否支持ADMOB广告
    public static boolean SUPPORT_FULL_EVENT = true;
    public static boolean SUPPORT_DANMAKU = true;              // 是否支持弹幕

    // 应用Package Name
    private static String PACKAGE_NAME;
    // 应用名称
    private static String APP_NAME;
    // 应用Version Name
    private static String APP_VERSION_NAME;
    // 应用Version Code
    private static int APP_VERSION_CODE;
    // 应用Channel ID
    private static String CHANNEL_ID;
    /**
     * Holds "_sub" when this install is in the gray group, or the stored "invalid" marker once an
     * earlier launch decided against it; otherwise it stays empty. It is loaded from the
     * "gray_suffix" preference inside getChannelID.
     */
    private static String CHANNEL_SUFFIX;

    /**
     * Filled by the first getDeviceID call that has a Context, then returned as is for the rest of
     * the process.
     */
    private static String DEVICE_ID;

    private static boolean DEBUG_MODE = false;          // Debug模式
    /**
     * Becomes true only after a successful meta-data lookup, so a failed lookup is retried on the
     * next isDebugMode call.
     */
    private static boolean DEBUG_MODE_READED = false;   // Debug模式已经读取

    /**
     * The reference is copied once, when AppInfo is initialised; if ToolBox.APP_CONTEXT is still
     * null at that moment, this field stays null and every lazy getter keeps returning its
     * default.
     */
    private static Context APP_CONTEXT = ToolBox.APP_CONTEXT; // 应用Context

    static {
        // Runs after the field initialisers above, so APP_CONTEXT is already set when isPrerelease
        // reads the package name. A channel saved by setChannelID is restored here, and a
        // non-empty value makes getChannelID skip the APK scan, so no gray suffix is applied to
        // it.
        if (isPrerelease()) {
            CHANNEL_ID = PreferenceTool.loadString("setted_channel");
        }
    }

    // 屏蔽构造函数，防止意外创建
    private AppInfo() {
        ComiLog.logError(TAG, "AppInfo can not be create");
    }

    // 是否初始化成功
    private static boolean isInitSuccess() {
        return null != APP_CONTEXT;
    }

    /**
     * 获取Application Context
     *
     * @return Application Context
     */
    public static Context getApplicationContext() {
        return APP_CONTEXT;
    }

    /**
     * 获取应用的Package Name
     *
     * @return 应用的Package Name
     */
    public static String getPackageName() {
        // Before a Context exists this returns null, and isPrerelease, isSupportQQLogin and
        // isSupportRecharge then compare fixed names against null and all return false.
        if (isInitSuccess() && TextTool.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = APP_CONTEXT.getPackageName();
        }
        return PACKAGE_NAME;
    }

    /**
     * 获取应用的名称
     *
     * @return 应用的名称
     */
    public static String getAppName() {
        if (isInitSuccess() && TextTool.isEmpty(APP_NAME)) {
            // loadLabel resolves the manifest label through the PackageManager; a null label
            // leaves APP_NAME empty, so the next call tries again.
            CharSequence charSequence = APP_CONTEXT.getApplicationInfo().loadLabel(APP_CONTEXT.getPackageManager());
            if (charSequence != null) {
                APP_NAME = charSequence.toString();
            }
        }
        return APP_NAME;
    }

    /***
     * 设置渠道
     */
    public static void setChannelID(String channelID) {
        // Only prerelease packages can override the channel, and an empty value is ignored. The
        // value is saved so the static block restores it on the next start.
        if (AppInfo.isPrerelease()) {
            if (!TextTool.isEmpty(channelID)) {
                CHANNEL_ID = channelID;
                PreferenceTool.saveString("setted_channel", CHANNEL_ID);
            }
        }
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceID() {
        if (isInitSuccess() && TextTool.isEmpty(DEVICE_ID)) {
            // Build.SERIAL and ANDROID_ID together are the hardware-based source of the ID.
            String serial = Build.SERIAL;
            String androidID = Settings.System.getString(APP_CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);

            ComiLog.logDebug(TAG, "getDeviceID : serial = " + serial + ", androidID = " + androidID);

            String deviceID = null;
            String deviceType = "normal";
            // Falls back to a random ID when either value is empty, when the serial reads
            // "unknown", or when ANDROID_ID equals one fixed value this code treats as unusable.
            if (TextTool.isEmpty(serial) || TextTool.isEmpty(androidID) || "unknown".equals(serial) || "9774d56d682e549c".equals(androidID)) {
                // A random ID saved earlier is reused, so this path gives the same ID on every
                // launch as long as the preference survives.
                deviceID = PreferenceTool.loadString("device_id_random");
                if (TextTool.isEmpty(deviceID)) {
                    String uuid = UUID.randomUUID().toString();
                    String md5 = TextTool.MD5(uuid);
                    // The first two characters of the digest are replaced by the "02" prefix, so
                    // the ID keeps the digest's length; a digest starting "ab" becomes "02"
                    // followed by the rest.
                    deviceID = DEVICE_ID_ANDROID_RANDOM + md5.substring(2);
                    PreferenceTool.saveString("device_id_random", deviceID);
                }
                deviceType = "random";
                ComiLog.logDebug(TAG, "func getDeviceID : use random device id : " + deviceID);
            }
            else {
                // This path is not saved: the same serial and ANDROID_ID always give the same
                // digest, which gets the "01" prefix in place of its first two characters.
                StringBuilder builder = new StringBuilder();
                builder.append(serial).append(androidID);
                String md5 = TextTool.MD5(builder.toString());
                // Empties the builder for reuse; an end index past the length is accepted because
                // StringBuilder.delete clamps it to the current length.
                builder.delete(0, builder.capacity());
                deviceID = builder.append(DEVICE_ID_ANDROID_REAL).append(md5.substring(2)).toString();
                ComiLog.logDebug(TAG, "func getDeviceID : use calculate device id : " + deviceID);
            }

            // A registered listener learns which branch ran, along with the raw inputs, each time
            // the ID is computed.
            if (ToolBox.INTERFACE != null) {
                ToolBox.INTERFACE.onCalculateDeviceID(deviceType, serial, androidID);
            }
            DEVICE_ID = deviceID;
        }
        return DEVICE_ID;
    }

    /**
     * 获取渠道ID
     *
     * @return 渠道ID
     */
    public static String getChannelID() {
        if (isInitSuccess() && TextTool.isEmpty(CHANNEL_ID)) {
            // sourceDir is the installed APK path; it is opened as a zip to look for an entry
            // whose name carries the channel.
            String sourceDir = APP_CONTEXT.getApplicationInfo().sourceDir;
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(sourceDir);
                Enumeration<?> entries = zipFile.entries();
                String find = null;
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String name = entry.getName();
                    // Only the first entry starting with "META-INF/cmore-" counts.
                    if (!TextTool.isEmpty(name) && name.startsWith("META-INF/cmore-")) {
                        // find keeps the text from the first slash on, so "META-INF/cmore-abc-30"
                        // gives "/cmore-abc-30".
                        find = name.substring(name.indexOf("/"));
                        break;
                    }
                }

                if (!TextTool.isEmpty(find)) {
                    // Splitting on "-" gives ["/cmore", "abc", "30"]: index 1 is the channel and
                    // the optional index 2 is a gray percentage.
                    String[] split = find.split("-");
                    if (split.length > 1) {
                        CHANNEL_ID = split[1];
                    }
                    // Once this preference holds any value, including "invalid", no new draw is
                    // made.
                    CHANNEL_SUFFIX = PreferenceTool.loadString("gray_suffix");
                    if (TextTool.isEmpty(CHANNEL_SUFFIX)) {
                        // A stored "gray_percent" takes precedence, and the marker's percentage is
                        // used only when that is 0. A non-numeric marker value is printed and
                        // leaves percent at 0.
                        int percent = PreferenceTool.loadInt("gray_percent", 0);
                        if (percent == 0 && split.length > 2) {
                            try {
                                percent = Integer.valueOf(split[2]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        if (percent > 0) {
                            Random random = new Random();
                            // nextInt(101) yields 0 to 100, so with percent 30 the values 0 to 30
                            // win: 31 of 101 outcomes, about 30.7%.
                            int i = random.nextInt(101);
                            if (i <= percent) {
                                CHANNEL_SUFFIX = "_sub";
                                PreferenceTool.saveString("gray_suffix", CHANNEL_SUFFIX);
                            }
                        }
                        // Saving "invalid" records that this install lost the draw or had no
                        // percentage, so later launches skip the draw.
                        if (TextTool.isEmpty(CHANNEL_SUFFIX)) {
                            PreferenceTool.saveString("gray_suffix", "invalid");
                        }
                    }
                }
            }
            catch (IOException e) {
                // A failed read leaves CHANNEL_ID empty and falls through to the manifest
                // meta-data below.
                e.printStackTrace();
            }
            finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Falls back to the "channel_id" meta-data, with the same gray logic except that only
            // the stored "gray_percent" can start a draw.
            if (TextTool.isEmpty(CHANNEL_ID)) {
                PackageManager pm = APP_CONTEXT.getPackageManager();
                if (pm != null) {
                    try {
                        ApplicationInfo info = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                        String channel = info.metaData != null ? info.metaData.getString("channel_id") : null;
                        if (!TextTool.isEmpty(channel)) {
                            CHANNEL_ID = channel;
                            CHANNEL_SUFFIX = PreferenceTool.loadString("gray_suffix");
                            if (TextTool.isEmpty(CHANNEL_SUFFIX)) {
                                int percent = PreferenceTool.loadInt("gray_percent", 0);
                                if (percent > 0) {
                                    Random random = new Random();
                                    int i = random.nextInt(101);
                                    if (i <= percent) {
                                        CHANNEL_SUFFIX = "_sub";
                                        PreferenceTool.saveString("gray_suffix", CHANNEL_SUFFIX);
                                    }
                                }
                                if (TextTool.isEmpty(CHANNEL_SUFFIX)) {
                                    PreferenceTool.saveString("gray_suffix", "invalid");
                                }
                            }
                        }
                        else {
                            ComiLog.logError(TAG, "func getChannelID : get null channel id");
                        }
                    }
                    catch (PackageManager.NameNotFoundException e) {
                        ComiLog.logError(TAG, "func getChannelID : handle NameNotFoundException");
                        e.printStackTrace();
                    }
                }
            }

            // The suffix is joined into the cached value, so "abc" becomes "abc_sub"; because
            // CHANNEL_ID is then non-empty, later calls return it without repeating any of this.
            if (!TextTool.isEmpty(CHANNEL_ID) && !TextTool.isEmpty(CHANNEL_SUFFIX) && !"invalid".equals(CHANNEL_SUFFIX)) {
                CHANNEL_ID = CHANNEL_ID + CHANNEL_SUFFIX;
            }
        }
        return CHANNEL_ID;
    }

    public static boolean isGrayChannel() {
        // Called to fill CHANNEL_ID and CHANNEL_SUFFIX; the test below matches the one that
        // appended the suffix.
        getChannelID();
        return !TextTool.isEmpty(CHANNEL_ID) && !TextTool.isEmpty(CHANNEL_SUFFIX) && !"invalid".equals(CHANNEL_SUFFIX);
    }

    public static boolean isCurrentChannel(String channel_id) {
        if (!TextTool.isEmpty(channel_id)) {
            // The caller passes a bare channel, so the gray suffix is added before comparing:
            // "abc" matches a cached "abc_sub".
            getChannelID();
            if (!TextTool.isEmpty(CHANNEL_ID)
                    && !TextTool.isEmpty(CHANNEL_SUFFIX)
                    && !"invalid".equals(CHANNEL_SUFFIX)) {
                channel_id = channel_id + CHANNEL_SUFFIX;
            }
            return channel_id.equals(CHANNEL_ID);
        }
        return false;
    }

    /**
     * 获取应用的Version Name
     *
     * @return 应用Version Name
     */
    public static String getVersionName() {
        if (isInitSuccess() && TextTool.isEmpty(APP_VERSION_NAME)) {
            PackageManager pm = APP_CONTEXT.getPackageManager();
            if (pm != null) {
                try {
                    // GET_INSTRUMENTATION only adds instrumentation data; versionName is filled
                    // either way.
                    PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_INSTRUMENTATION);
                    String versionName = info.versionName;
                    if (!TextTool.isEmpty(versionName)) {
                        APP_VERSION_NAME = versionName;
                    }
                    else {
                        ComiLog.logError(TAG, "func getVersionName : get null version name");
                    }
                }
                catch (PackageManager.NameNotFoundException e) {
                    ComiLog.logError(TAG, "func getVersionName : handle NameNotFoundException");
                    e.printStackTrace();
                }
            }
        }
        return APP_VERSION_NAME;
    }

    /**
     * 获取应用的Version Code
     *
     * @return 应用Version Code
     */
    public static int getVersionCode() {
        // A version code of 0 or less is never cached, so each call asks the PackageManager again
        // until a positive one comes back.
        if (isInitSuccess() && APP_VERSION_CODE <= 0) {
            PackageManager pm = APP_CONTEXT.getPackageManager();
            if (pm != null) {
                try {
                    PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_INSTRUMENTATION);
                    int versionCode = info.versionCode;
                    if (versionCode > 0) {
                        APP_VERSION_CODE = versionCode;
                    }
                    else {
                        ComiLog.logError(TAG, "func getVersionCode : get version code is 0");
                    }
                }
                catch (PackageManager.NameNotFoundException e) {
                    ComiLog.logError(TAG, "func getVersionName : handle NameNotFoundException");
                    e.printStackTrace();
                }
            }
        }
        return APP_VERSION_CODE;
    }

    /**
     * 应用是否在前台
     *
     * @return 是否在前台
     */
    public static boolean isAppForeground() {
        boolean isForeground = false;
        // Looks only at the process whose name equals the package name; if none matches, the
        // result is false.
        if (isInitSuccess() && !TextTool.isEmpty(AppInfo.getPackageName())) {
            ActivityManager am = (ActivityManager) APP_CONTEXT.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            if (procInfos != null && !procInfos.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                    if (AppInfo.getPackageName().equals(procInfo.processName)) {
                        // Both foreground and visible importance count as being in the foreground.
                        isForeground = (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                                || (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
                        break;
                    }
                }
            }
        }
        return isForeground;
    }

    /**
     * 获取DEBUG模式
     *
     * @return DEBUG模式
     */
    public static boolean isDebugMode() {
        // Reads the "debug_mode" meta-data; missing meta-data gives false and is still marked as
        // read. ComiLog's debug, error and warning output depend on this result.
        if (isInitSuccess() && !DEBUG_MODE_READED) {
            PackageManager packageManager = APP_CONTEXT.getPackageManager();
            if (packageManager != null) {
                try {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo != null && appInfo.metaData != null) {
                        DEBUG_MODE = appInfo.metaData.getBoolean("debug_mode", false);
                    }
                    DEBUG_MODE_READED = true;
                }
                catch (PackageManager.NameNotFoundException nameNotFoundException) {
                    ComiLog.logError(TAG, "func isDebugMode : handle NameNotFoundException");
                    nameNotFoundException.printStackTrace();
                }
            }
        }
        return DEBUG_MODE;
    }

    /**
     * 获取指定ID的字符串资源
     *
     * @param nResID 字符串资源ID
     * @return 字符串资源内容
     */
    public static String getStringResource(int nResID) {
        if (isInitSuccess()) {
            try {
                // Returns null instead of throwing when the ID is unknown or there is no Context.
                return APP_CONTEXT.getString(nResID);
            }
            catch (Resources.NotFoundException nfe) {
                ComiLog.logError(TAG, "func getStringResource : handle NotFoundException");
                nfe.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null when there is no Context, the key is empty, the app has no meta-data or the key
     * is absent; a key holding a non-string value also gives null from Bundle.getString.
     */
    public static String getMetaDataString(String key) {
        String data = null;
        if (isInitSuccess() && !TextTool.isEmpty(key)) {
            PackageManager packageManager = APP_CONTEXT.getPackageManager();
            if (packageManager != null) {
                try {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo != null && appInfo.metaData != null) {
                        if (appInfo.metaData.containsKey(key)) {
                            data = appInfo.metaData.getString(key);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    ComiLog.logError(TAG, "func isDebugMode : handle NameNotFoundException");
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * 判断指定Id的资源是否存在
     *
     * @param nResID 资源ID
     * @return 资源是否存在
     */
    public static boolean isValidResourceId(int nResID) {
        boolean ret = false;
        if (isInitSuccess()) {
            try {
                // getResourceName throws for an unknown ID, and that exception is what makes the
                // result false.
                String resName = APP_CONTEXT.getResources().getResourceName(nResID);
                if (!TextTool.isEmpty(resName)) {
                    ret = true;
                }
            }
            catch (Resources.NotFoundException nfe) {
                ComiLog.logError(TAG, "func isValidResourceId : handle NotFoundException");
            }
        }
        return ret;
    }

    public static boolean isPrerelease() {
        // Prerelease is decided only by the package name matching one of three fixed names; with
        // no Context it is false.
        return "com.fentera.comi.pre".equals(getPackageName())
                || "com.fentera.tv.pre".equals(getPackageName())
                || "com.fentera.comi.jp.ptr".equals(getPackageName());
    }

    public static boolean isSupportQQLogin() {
        return "com.fentera.comi".equals(getPackageName());
    }

    public static boolean isSupportRecharge() {
        return "com.fentera.comi".equals(getPackageName()) || "com.fentera.comi.pre".equals(getPackageName());
    }

    public static boolean isSupportAnime() {
        return SUPPORT_ANIME;
    }

    public static boolean isSupportVip() {
        return SUPPORT_VIP;
    }

    public static boolean isSupportMall() {
        return SUPPORT_MALL;
    }

    /**
     * Unlike getDeviceID, this reads Settings.Secure on every call without caching, and returns an
     * empty string rather than null when the value is missing or the read fails.
     */
    public static String getAndroidID() {
        if (isInitSuccess()) {
            try {
                String androidId = Settings.Secure.getString(APP_CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidId != null) {
                    return androidId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
