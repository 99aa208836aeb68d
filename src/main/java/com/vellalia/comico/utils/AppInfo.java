/*
 * Lazily computes and caches process-wide facts about the running app from one static Context:
 * package name, label, version name and code, a debug flag, a device identifier and a distribution
 * channel. Each caching getter first checks that the Context is present and that its cache field
 * is still empty or zero, so the platform is queried once per process and later calls return the
 * stored value. When a lookup fails, the field stays empty and the getter returns null, 0 or
 * false, so the next call tries again. The channel getter reads an APK entry or manifest meta-data
 * and may append a persisted gray suffix, which isGrayChannel and isCurrentChannel reuse. Public
 * static flags serve as feature switches.
 */
package com.vellalia.comico.utils;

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
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppInfo {
    private static final String TAG = "AppInfo";

    /**
     * Copied from ToolBox once, when this class is initialized, and never reassigned here. If
     * ToolBox has no context yet at that moment, every Context-based method in this class keeps
     * returning its empty result for the rest of the process.
     */
    private static Context APP_CONTEXT = ToolBox.APP_CONTEXT;

    private static String APP_NAME;
    private static String PACKAGE_NAME;
    private static String APP_VERSION_NAME;
    private static int APP_VERSION_CODE;

    private static boolean DEBUG_MODE;
    /**
     * Set only after the manifest meta-data has actually been read, so a failed lookup is retried
     * on the next call instead of caching false.
     */
    private static boolean DEBUG_MODE_READED = false;

    /**
     * Prefixes put at the front of the device ID. They show whether the ID came from the hardware
     * serial or from a persisted random value.
     */
    private static final String DEVICE_ID_ANDROID_REAL = "01";
    private static final String DEVICE_ID_ANDROID_RANDOM = "02";
    /**
     * Cached for the process; the random variant is also persisted in preferences, so it survives
     * restarts.
     */
    private static String DEVICE_ID;

    /**
     * After detection this holds the base channel with any gray suffix already appended;
     * CHANNEL_SUFFIX holds the suffix, the marker "invalid", or stays empty.
     */
    private static String CHANNEL_ID;
    private static String CHANNEL_SUFFIX;

    /**
     * Public mutable feature switches with the defaults shown; any caller may reassign them. Of
     * these, only SUPPORT_ANIME, SUPPORT_VIP and SUPPORT_MALL are read in this class, through
     * their isSupport getters.
     */
    public static boolean SUPPORT_ADMOB = false;
    public static boolean SUPPORT_CHECK_UPDATE = false;
    public static boolean SUPPORT_ONLY_PLAY = false;

    public static boolean SUPPORT_SCHEME = true;
    public static boolean SUPPORT_FULL_EVENT = true;

    public static boolean SUPPORT_SPLASH = true;

    public static boolean SUPPORT_OFFICIAL_WEBSITE_INTRO = true;
    public static boolean SUPPORT_ABOUTUS = true;
    public static boolean SUPPORT_THIRDPART_LOGIN = true;
    public static boolean SUPPORT_FEEDBACK = true;
    public static boolean SUPPORT_INTRO_TAG = true;
    public static boolean SUPPORT_INTRO_SCORE = true;
    public static boolean SUPPORT_SHARE = true;

    public static boolean SUPPORT_READER_TOOLBAR_POST = true;
    public static boolean SUPPORT_READER_END_POST = true;

    public static boolean SUPPORT_ANIME = true;
    public static boolean SUPPORT_APK_DOWNLOAD = true;

    public static boolean SUPPORT_QQ_PAY = true;
    public static boolean SUPPORT_WECHAT_PAY = true;
    public static boolean SUPPORT_ALIPAY = true;
    public static boolean SUPPORT_GOOGLE_PAY = true;

    public static boolean SUPPORT_GDT_AD = true;
    public static boolean SUPPORT_BAIDU_AD = true;

    public static boolean SUPPORT_VIP = true;
    public static boolean SUPPORT_MALL = true;

    public static boolean SUPPORT_READER_RECOMMEND = true;

    public static boolean SUPPORT_DANMAKU = true;

    static {
        // Static initializers run in textual order, so APP_CONTEXT is already assigned when
        // isPrerelease calls getPackageName here. A stored channel loaded at this point makes
        // getChannelID skip detection, which leaves CHANNEL_SUFFIX empty.
        if (isPrerelease()) {
            CHANNEL_ID = PreferenceTool.loadString("setted_channel");// 设置过的渠道
        }
    }

    private AppInfo() {

    }

    /**
     * 判断App最基本信息的初始化是否完成
     * 
     * @return true - 初始化完成，false - 初始化失败
     */
    private static boolean isInitSuccess() {
        boolean success = false;
        if (APP_CONTEXT != null) {
            success = true;
        }
        return success;
    }

    /**
     * 获取程序的Context
     * 
     * @return 如果获取失败则返回null
     */
    public static Context getApplicationContext() {
        return APP_CONTEXT;
    }

    /**
     * 获取程序包名
     * 
     * @return 如果获取失败则返回null
     */
    public static String getPackageName() {
        // Caches only a non-empty name; without a context this returns null and later calls try
        // again.
        if (isInitSuccess() && TextTool.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = APP_CONTEXT.getPackageName();
        }
        return PACKAGE_NAME;
    }

    /**
     * 获取程序名称
     * 
     * @return 如果获取失败则返回null
     */
    public static String getAppName() {
        if (isInitSuccess() && TextTool.isEmpty(APP_NAME)) {
            PackageManager pm = APP_CONTEXT.getPackageManager();
            ApplicationInfo appInfo = APP_CONTEXT.getApplicationInfo();
            // The label may be a string resource or a literal; only a non-null result is cached.
            CharSequence appName = appInfo.loadLabel(pm);
            if (appName != null) {
                APP_NAME = appName.toString();
            }
        }
        return APP_NAME;
    }

    /**
     * 设置渠道号，仅限预发布版本使用
     * 
     * @param channelID
     */
    public static void setChannelID(String channelID) {
        // Ignored outside the prerelease packages and for empty input. The value is persisted, so
        // the static initializer restores it on the next launch.
        if (isPrerelease()) {
            if (!TextTool.isEmpty(channelID)) {
                CHANNEL_ID = channelID;
                PreferenceTool.saveString("setted_channel", CHANNEL_ID);
            }
        }
    }

    /**
     * 获取设备ID
     * 
     * @return 如果获取失败则返回null
     */
    public static String getDeviceID() {
        if (isInitSuccess() && TextTool.isEmpty(DEVICE_ID)) {
            String serialNo = "";
            String meId = "";
            String deviceId = "";

            serialNo = Build.SERIAL;
            String type = "normal";
            // The random path is taken when either input is empty, or when the serial is the
            // platform's "unknown" placeholder.
            if (TextTool.isEmpty(serialNo) || TextTool.isEmpty(meId) || "unknown".equals(serialNo)) {
                // Reuses the persisted random ID when one exists, so the value stays stable across
                // launches.
                deviceId = PreferenceTool.loadString("device_id_random");
                if (TextTool.isEmpty(deviceId)) {
                    deviceId = DEVICE_ID_ANDROID_RANDOM;
                    // The marker replaces the first two characters of the hash of a fresh UUID.
                    deviceId += TextTool.MD5(UUID.randomUUID().toString()).substring(2);
                    PreferenceTool.saveString("device_id_random", deviceId);
                }
                type = "random";
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(serialNo);
                sb.append("");
                String strId = TextTool.MD5(sb.toString());
                // delete clamps an end past the length, so using capacity clears the whole buffer
                // before the ID is rebuilt.
                sb.delete(0, sb.capacity());
                sb.append(DEVICE_ID_ANDROID_REAL);
                sb.append(strId.substring(2));
                deviceId = sb.toString();
            }
            // Lets the host app observe which path produced the ID, together with the inputs used.
            if (ToolBox.INTERFACE != null) {
                ToolBox.INTERFACE.onCalculateDeviceID(type, serialNo, meId);
            }
            DEVICE_ID = deviceId;
        }
        return DEVICE_ID;
    }

    /**
     * 获取自定义的渠道ID
     * 
     * @return 如果获取失败则返回null
     */
    public static String getChannelID() {
        // Skipped once CHANNEL_ID is set, whether by an earlier detection or by the prerelease
        // preference.
        if (isInitSuccess() && TextTool.isEmpty(CHANNEL_ID)) {
            String channelName = null;
            ZipFile appZipFile = null;
            try {
                String apkPath = APP_CONTEXT.getApplicationInfo().sourceDir;
                appZipFile = new ZipFile(apkPath);
                Enumeration<? extends ZipEntry> entries = appZipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entryItem = entries.nextElement();
                    String zipItemName = entryItem.getName();
                    // Only the first entry with the fixed META-INF prefix is used; the entry's own
                    // name carries the channel and an optional gray percentage.
                    if (!TextTool.isEmpty(zipItemName) && zipItemName.startsWith("META-INF/cmore-")) {
                        // Keeps the text from the slash onward. Example: for an entry named with
                        // the prefix plus abc-20, splitting on hyphens gives three parts, so the
                        // channel is abc and the gray percentage is 20.
                        channelName = zipItemName.substring(zipItemName.indexOf("/"));
                        break;
                    }
                }
                if (!TextTool.isEmpty(channelName)) {
                    String[] splitStr = channelName.split("-");
                    if (splitStr.length > 1) {
                        CHANNEL_ID = splitStr[1];
                    }

                    // A stored suffix, "_sub" or "invalid", means the gray draw already happened
                    // on an earlier launch, so the device keeps the same group.
                    CHANNEL_SUFFIX = PreferenceTool.loadString("gray_suffix");
                    if (TextTool.isEmpty(CHANNEL_SUFFIX)) {
                        // A percentage stored in preferences takes priority; the value from the
                        // entry name is used only when the stored one is 0. An unparsable value
                        // leaves it at 0, which means no gray draw.
                        int grayNum = PreferenceTool.loadInt("gray_percent", 0);
                        if (grayNum == 0) {
                            grayNum = 0;
                            if (splitStr.length > 2) {
                                try {
                                    grayNum = Integer.valueOf(splitStr[2]);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (grayNum > 0) {
                            // nextInt(101) yields 0 to 100 inclusive. With a percentage of 20, the
                            // values 0 to 20 (21 of 101) select the gray suffix.
                            int randNum = new Random().nextInt(101);
                            if (randNum <= grayNum) {
                                CHANNEL_SUFFIX = "_sub";
                                PreferenceTool.saveString("gray_suffix", CHANNEL_SUFFIX);
                            }
                        }

                        // Persisting "invalid" records a lost draw, or a percentage of 0, so the
                        // draw is never repeated.
                        if (TextTool.isEmpty(CHANNEL_SUFFIX)) {
                            PreferenceTool.saveString("gray_suffix", "invalid");
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (appZipFile != null) {
                    try {
                        appZipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Fallback used only when the APK has no matching entry. Here the gray percentage
            // comes only from preferences.
            if (TextTool.isEmpty(CHANNEL_ID)) {
                PackageManager pm = APP_CONTEXT.getPackageManager();
                if (pm != null) {
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                        String channelId = appInfo.metaData != null ? appInfo.metaData.getString("channel_id") : null;
                        if (!TextTool.isEmpty(channelId)) {
                            CHANNEL_ID = channelId;

                            CHANNEL_SUFFIX = PreferenceTool.loadString("gray_suffix");
                            if (TextTool.isEmpty(CHANNEL_SUFFIX)) {
                                int grayNum = PreferenceTool.loadInt("gray_percent", 0);
                                if (grayNum > 0) {
                                    int randNum = new Random().nextInt(101);
                                    if (randNum <= grayNum) {
                                        CHANNEL_SUFFIX = "_sub";
                                        PreferenceTool.saveString("gray_suffix", CHANNEL_SUFFIX);
                                    }
                                }

                                if (TextTool.isEmpty(CHANNEL_SUFFIX)) {
                                    PreferenceTool.saveString("gray_suffix", "invalid");
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The suffix becomes part of the cached ID, so callers comparing against a plain
            // channel name must go through isCurrentChannel.
            if (!TextTool.isEmpty(CHANNEL_ID) && !TextTool.isEmpty(CHANNEL_SUFFIX) && !"invalid".equals(CHANNEL_SUFFIX)) {
                CHANNEL_ID += CHANNEL_SUFFIX;
            }
        }
        return CHANNEL_ID;
    }

    /**
     * 判断当前是否属于灰度渠道
     * 
     * @return true|false
     */
    public static boolean isGrayChannel() {
        // Called for its side effect of running detection, so that CHANNEL_SUFFIX is populated
        // before the test.
        getChannelID();
        return !TextTool.isEmpty(CHANNEL_ID) && !TextTool.isEmpty(CHANNEL_SUFFIX) && !"invalid".equals(CHANNEL_SUFFIX);
    }

    /**
     * 判断channel是否为当前渠道
     * @param channel
     * @return
     */
    public static boolean isCurrentChannel (String channel) {
        boolean valid = false;

        if (!TextTool.isEmpty(channel)) {
            getChannelID();
            if (!TextTool.isEmpty(CHANNEL_ID)
                    && !TextTool.isEmpty(CHANNEL_SUFFIX)
                    && !"invalid".equals(CHANNEL_SUFFIX)) {
                // The argument gets the same suffix the cached ID carries. Example: if the cached
                // ID is abc_sub, then abc matches.
                channel = channel + CHANNEL_SUFFIX;
            }
            if (channel.equals(CHANNEL_ID)) {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * 获取版本名称
     * 
     * @return 如果获取失败则返回null
     */
    public static String getVersionName() {
        // Only a non-empty version name is cached.
        if (isInitSuccess() && TextTool.isEmpty(APP_VERSION_NAME)) {
            PackageManager pm = APP_CONTEXT.getPackageManager();
            if (pm != null) {
                try {
                    PackageInfo appInfo = pm.getPackageInfo(AppInfo.getPackageName(), PackageManager.GET_INSTRUMENTATION);
                    String versionName = appInfo.versionName;
                    if (!TextTool.isEmpty(versionName)) {
                        APP_VERSION_NAME = versionName;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return APP_VERSION_NAME;
    }

    /**
     * 获取版本号
     * 
     * @return 如果获取失败则返回0
     */
    public static int getVersionCode() {
        // A code of 0 or less counts as not yet read, so a failed lookup is retried.
        if (isInitSuccess() && APP_VERSION_CODE <= 0) {
            PackageManager pm = APP_CONTEXT.getPackageManager();
            if (pm != null) {
                try {
                    PackageInfo appInfo = pm.getPackageInfo(AppInfo.getPackageName(), PackageManager.GET_INSTRUMENTATION);
                    int versionCode = appInfo.versionCode;
                    if (versionCode > 0) {
                        APP_VERSION_CODE = versionCode;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return APP_VERSION_CODE;
    }

    /**
     * 判断程序是否运行在前台
     * 
     * @return 如果是则返回true，否则返回false。<br>
     *         如果在获取过程失败则返回false
     */
    public static boolean isAppForeground() {
        // The package name is used as the process name, so only the app's main process is matched.
        if (isInitSuccess() && !TextTool.isEmpty(getPackageName())) {
            ActivityManager am = (ActivityManager) APP_CONTEXT.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
            if (procList != null && !procList.isEmpty()) {
                boolean isMyProc = false;
                Iterator<ActivityManager.RunningAppProcessInfo> itr = procList.iterator();
                while (itr.hasNext()) {
                    ActivityManager.RunningAppProcessInfo proc = itr.next();
                    // The first process whose name matches decides the result; the loop breaks
                    // whether or not that process is foreground or visible.
                    if (getPackageName().equals(proc.processName)) {
                        if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == proc.importance
                                || ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE == proc.importance) {
                            isMyProc = true;
                            break;
                        } else {
                            break;
                        }
                    }
                }
                return isMyProc;
            }
        }
        return false;
    }

    /**
     * 读取AndroidManifest.xml文件中application节点中的meta-data的debug_mode值
     * 
     * @return debug_mode的值，未设置时为false
     */
    public static boolean isDebugMode() {
        if (isInitSuccess() && !DEBUG_MODE_READED) {
            PackageManager pm = APP_CONTEXT.getPackageManager();
            if (pm != null) {
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    // A missing meta-data bundle still counts as a completed read, and the result
                    // is false.
                    if (appInfo != null && appInfo.metaData != null) {
                        DEBUG_MODE = appInfo.metaData.getBoolean("debug_mode", false);
                    }
                    DEBUG_MODE_READED = true;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return DEBUG_MODE;
    }

    /**
     * 获取字符串资源
     * 
     * @param id 字符串资源id
     * @return 如果获取失败则返回null
     */
    public static String getStringResource(int id) {
        if (isInitSuccess()) {
            try {
                // Returns null instead of throwing when the ID does not exist.
                return APP_CONTEXT.getString(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取AndroidManifest.xml文件中application节点中的meta-data的值
     * 
     * @param MetaDataKey meta-data的键名
     * @return meta-data的值。如果获取过程失败则返回null
     */
    public static String getMetaDataString(String MetaDataKey) {
        String result = null;
        if (isInitSuccess() && !TextTool.isEmpty(MetaDataKey)) {
            PackageManager pm = APP_CONTEXT.getPackageManager();
            if (pm != null) {
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo != null && appInfo.metaData != null) {
                        // Returns null when the key is absent, or when its value is not stored as
                        // a string.
                        if (appInfo.metaData.containsKey(MetaDataKey)) {
                            result = appInfo.metaData.getString(MetaDataKey);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 判断一个资源ID是否有效
     * 
     * @param resID 资源ID
     * @return true - 有效，false - 无效
     */
    public static boolean isValidResourceId(int resID) {
        boolean isValid = false;
        if (isInitSuccess()) {
            try {
                // getResourceName throws for unknown IDs, and that case is mapped to false.
                String name = APP_CONTEXT.getResources().getResourceName(resID);
                isValid = !TextTool.isEmpty(name);
            } catch (Resources.NotFoundException e) {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * 判断是否是预发布版本
     * 
     * @return true or false
     */
    public static boolean isPrerelease() {
        boolean result = false;
        // True only for a fixed set of three package names. getPackageName is cached after its
        // first success, so the repeated calls cost little.
        if ("com.fentera.comi.pre".equals(getPackageName()) || "com.fentera.tv.pre".equals(getPackageName())
                || "com.fentera.comi.jp.ptr".equals(getPackageName())) {
            result = true;
        }
        return result;
    }

    /**
     * 是否支持qq登录
     * 
     * @return
     */
    public static boolean isSupportQQLogin() {
        boolean result = false;
        // True for exactly one fixed package name.
        if ("com.fentera.comi".equals(getPackageName())) {
            result = true;
        }
        return result;
    }

    /**
     * 是否支持充值功能
     * 
     * @return
     */
    public static boolean isSupportRecharge() {
        boolean result = false;
        // True for two fixed package names; one of them is also a prerelease package.
        if ("com.fentera.comi".equals(getPackageName()) || "com.fentera.comi.pre".equals(getPackageName())) {
            result = true;
        }
        return result;
    }

    /**
     * 是否支持动漫功能
     * 
     * @return
     */
    public static boolean isSupportAnime() {
        return SUPPORT_ANIME;
    }

    /**
     * 是否支持VIP功能
     * 
     * @return
     */
    public static boolean isSupportVip() {
        return SUPPORT_VIP;
    }

    /**
     * 是否支持商城功能
     * 
     * @return
     */
    public static boolean isSupportMall() {
        return SUPPORT_MALL;
    }

    /**
     * 获得设备的AndroidID
     * 
     * @return 设备的AndroidID，如果获取失败则返回空字符串
     */
    public static String getAndroidID() {
        // Never null: a missing context, a null value or any exception all yield an empty string.
        // The result is not cached.
        String ANDROID_ID = "";
        if (isInitSuccess()) {
            try {
                ANDROID_ID = Settings.Secure.getString(APP_CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);

                if (ANDROID_ID == null) {
                    ANDROID_ID = "";
                }

            } catch (Exception e) {
                ANDROID_ID = "";
                e.printStackTrace();
            }
        }
        return ANDROID_ID;
    }
}
