/*
 * Answers static questions about the device: build properties, screen size, network type, free
 * external storage, running processes, country code, an app's version code, a tablet guess and
 * whether a navigation bar is present. System services are reached through the application
 * context, which is copied from ToolBox when the class loads. Methods that need that context fall
 * back to a cached or default value when it is null. Screen width, height and diagonal are
 * measured once and kept in static fields. The network type is cached in CURRENT_NETWORK_TYPE,
 * which getActiveNetworkType refreshes on every call and unInit clears.
 */
package com.fentera.comi.toolbox;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.List;

/**
 * Function tool suit for iComiComi
 */
public class DeviceInfo {
    private static final String TAG = "DeviceInfo";

    private static Context APP_CONTEXT = ToolBox.APP_CONTEXT;

    /**
     * The network type enum
     */
    public static final int NETWORK_DISCONNECTED = 100;

    /**
     * These codes are only compared for equality here, and NETWORK_DISCONNECTED also marks the
     * cache as not yet known.
     */
    public static final int WIFI_ACTIVE = 110;

    /**
     * Starting value in getActiveNetworkType, kept for mobile connections whose radio type is not
     * in the 2G, 3G or 4G lists, or when no TelephonyManager is returned.
     */
    public static final int MOBILE_UNKNOW_ACTIVE = 120;

    public static final int MOBILE_2G_ACTIVE = 130;

    public static final int MOBILE_3G_ACTIVE = 140;

    public static final int MOBILE_4G_ACTIVE = 150;

    /**
     * Used for connected networks that are neither mobile nor Wi-Fi.
     */
    public static final int NETWORK_UNKONW_ACTIVE = 160;

    // store the newest network result, reset to NETWORK_DISCONNECTED by unInit
    private static int CURRENT_NETWORK_TYPE = NETWORK_DISCONNECTED;

    // temporary store screen width if successfully get screen width for once
    private static int SCREEN_WIDTH;

    // temporary store screen height if successfully get screen height for once
    private static int SCREEN_HEIGHT;

    // temporary store screen size in inches once it has been computed
    private static double SCREEN_INCHES;

    /**
     * A {@link DeviceInfo} can not be create
     */
    private DeviceInfo() {
        ComiLog.logError(TAG, TAG + " can not be create");
    }

    private static boolean isInitSuccess() {
        return APP_CONTEXT != null;
    }

    /**
     * Makes the next getCurrentNetworkType call query the system again; the screen caches are not
     * reset.
     */
    public static void unInit() {
        CURRENT_NETWORK_TYPE = NETWORK_DISCONNECTED;
    }

    /**
     * @return the current android OS version code
     */
    public static int getOSVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     *
     * @param versionCode
     *      the minimum version code required
     * @return return true if os version support
     */
    public static boolean isOSVersionSupport(int versionCode) {
        // The comparison is inclusive, e.g. on SDK 17 a call with 17 returns true and one with 18
        // returns false.
        if (getOSVersionCode() >= versionCode) {
            return true;
        }
        return false;
    }

    /**
     * @return the model of the current device
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Return the brand of this device
     *
     * @return
     *      brand of this device
     */
    public static String getDeviceBrand(){
        return Build.BRAND;
    }

    public static String getFingerPrint(){
        return Build.FINGERPRINT;
    }

    public static String getHardware(){
        return Build.HARDWARE;
    }

    public static String getRomVersion(){
        return Build.DISPLAY;
    }

    /**
     * Returns 0 until a measurement succeeds, and after that returns the cached shorter side of
     * the display.
     */
    public static int getScreenWidth() {
        if (!isInitSuccess()) {
            return SCREEN_WIDTH;
        }

        // Only a non-positive cache triggers a measurement, so once a value is stored it is not
        // refreshed, for example after a rotation.
        if(SCREEN_WIDTH <= 0) {
            WindowManager wm = (WindowManager) APP_CONTEXT
                    .getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return SCREEN_WIDTH;
            }

            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int WIDTH = dm.widthPixels;
            int HEIGHT = dm.heightPixels;

            // A zero reading is logged and not cached, so the next call measures again.
            if (WIDTH <= 0) {
                ComiLog.logError(TAG, "func getScreenWidth : get screen width is 0");
                return SCREEN_WIDTH;
            }

            // keep the shorter side as width
            if(WIDTH < HEIGHT) {
                // Both fields are filled here, e.g. a landscape reading of 1920x1080 stores width
                // 1080 and height 1920, the same as a portrait reading.
                SCREEN_WIDTH = WIDTH;
                SCREEN_HEIGHT = HEIGHT;
            } else{
                SCREEN_WIDTH = HEIGHT;
                SCREEN_HEIGHT = WIDTH;
            }
        }

        return SCREEN_WIDTH;
    }

    /**
     * Mirrors getScreenWidth and fills both caches, so whichever method runs first measures for
     * both.
     */
    public static int getScreenHeight() {
        if (!isInitSuccess()) {
            return SCREEN_HEIGHT;
        }

        if(SCREEN_HEIGHT <= 0) {
            WindowManager wm = (WindowManager) APP_CONTEXT
                    .getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return SCREEN_HEIGHT;
            }

            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int WIDTH = dm.widthPixels;
            int HEIGHT = dm.heightPixels;

            // A zero height is not cached, so the next call measures again.
            if (HEIGHT <= 0) {
                ComiLog.logError(TAG, "func getScreenWidth : get screen height is 0");
                return SCREEN_HEIGHT;
            }

            // make sure "SCREEN_HEIGHT > SCREEN_WIDTH"
            if(WIDTH < HEIGHT) {
                SCREEN_HEIGHT = HEIGHT;
                SCREEN_WIDTH = WIDTH;
            } else {
                SCREEN_HEIGHT = WIDTH;
                SCREEN_WIDTH = HEIGHT;
            }
        }

        return SCREEN_HEIGHT;
    }

    /**
     * Get current network type
     * <p/>
     * Description of the network type please see above
     * <p/>
     * This key point is "Don't call it too frequently"
     */
    public static int getCurrentNetworkType() {
        // Any other cached value is returned without a query, so a switch from Wi-Fi to mobile
        // shows only after getActiveNetworkType or unInit runs.
        if (NETWORK_DISCONNECTED == CURRENT_NETWORK_TYPE) {
            // try get current network
            CURRENT_NETWORK_TYPE = getActiveNetworkType();
        }
        return CURRENT_NETWORK_TYPE;
    }

    /**
     * Get active network type
     * <p/>
     * Description of the network type please see above
     * <p/>
     */
    public static int getActiveNetworkType() {
        // A null context also resets the cache, so getCurrentNetworkType will query again later.
        if (!isInitSuccess()) {
            CURRENT_NETWORK_TYPE = NETWORK_DISCONNECTED;
            return NETWORK_DISCONNECTED;
        }
        int activeNetworkType = MOBILE_UNKNOW_ACTIVE;
        ConnectivityManager connectivityManager = (ConnectivityManager)APP_CONTEXT
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivityManager) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // An absent network, or one that is not connected, counts as disconnected.
            if (null != activeNetInfo && activeNetInfo.isConnected()) {
                switch (activeNetInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        TelephonyManager tm = (TelephonyManager)APP_CONTEXT.getSystemService
                                (Context.TELEPHONY_SERVICE);
                        if (null != tm) {
                            // Maps the radio technology to a generation, e.g. HSPAP gives 3G and
                            // LTE gives 4G; a type not listed leaves the unknown-mobile default.
                            switch (tm.getNetworkType()) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    activeNetworkType = MOBILE_2G_ACTIVE;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    activeNetworkType = MOBILE_3G_ACTIVE;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    activeNetworkType = MOBILE_4G_ACTIVE;
                                    break;
                                default:
                                    // No handle here, use unknown mobile status as default
                                    break;
                            }
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        activeNetworkType = WIFI_ACTIVE;
                        break;
                    default:
                        activeNetworkType = NETWORK_UNKONW_ACTIVE;
                        break;
                }
            } else {
                activeNetworkType =  NETWORK_DISCONNECTED;
            }
        } else {
            // With no ConnectivityManager the result is disconnected.
            activeNetworkType =  NETWORK_DISCONNECTED;
        }

        // Every path that reaches here stores its result, so getCurrentNetworkType sees the latest
        // answer.
        CURRENT_NETWORK_TYPE = activeNetworkType;
        return activeNetworkType;
    }


    /**
     * Description: 获取SD卡剩余大小
     *
     * @return long 当前剩余存储空间
     */
    public static long getStorageSpace() {

        // Stays 0 when the external storage directory is null or does not exist.
        long storageSpace = 0;

        File file = Environment.getExternalStorageDirectory();
        if (file != null && file.exists()) {
            // File.getFreeSpace counts the unallocated bytes of that partition.
            storageSpace = file.getFreeSpace();
        }

        return storageSpace;
    }

    /**
     * Description: judge the process is running or not
     *
     * @param processName
     *      name of the process
     *
     * @return boolean
     *      result
     */
    public static boolean isProcessRunning(String processName) {
        // An empty name or a null context answers false without querying.
        if (TextTool.isEmpty (processName) || !isInitSuccess()) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) APP_CONTEXT.getSystemService(Context.ACTIVITY_SERVICE);

        // A null or empty process list also answers false.
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        if (appProcessList == null || appProcessList.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            // The match is exact and case-sensitive on the full process name.
            if (processName.equals(appProcess.processName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Upper-cases the network country code, e.g. "us" becomes "US"; a null context, an exception
     * or an empty result gives "CN".
     */
    public static String getCountryCodeIso() {
        String strNetworkIso = null;
        if (isInitSuccess()) {
            try {
                TelephonyManager tm = (TelephonyManager) APP_CONTEXT.
                        getSystemService(Context.TELEPHONY_SERVICE);
                // A failure here, including one from a null TelephonyManager, is caught and leaves
                // the value null, which then takes the default.
                strNetworkIso = tm.getNetworkCountryIso();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (!TextTool.isEmpty(strNetworkIso)) {
            strNetworkIso = strNetworkIso.toUpperCase();
        } else {
            strNetworkIso = "CN"; // default China
        }

        return strNetworkIso;
    }

    /**
     * Return if current device supports WebP or not
     *
     * @return
     *      return true if support, false if not
     */
    public static boolean isWebpSupport() {
        // The answer depends only on the SDK level being 17 or higher.
        if (isOSVersionSupport(17)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return the application version code, NOTICE: the version code must be numerical
     *
     * @param pkgName
     *      package name of version code to get
     * @return
     *      version code of the application, return 0 if get version failed.
     */
    public static int getVersionCode(String pkgName) {

        if (TextTool.isEmpty(pkgName) || !isInitSuccess()) {
            return 0;
        }

        int versionCode = 0;
        PackageManager localPackageManager = APP_CONTEXT.getPackageManager();
        if (localPackageManager == null) {
            return 0;
        }

        try {
            // A missing package throws NameNotFoundException, which is logged, and the method
            // returns 0.
            PackageInfo pkgInfo = localPackageManager.getPackageInfo(pkgName,
                    PackageManager.GET_INSTRUMENTATION);
            versionCode = pkgInfo.versionCode;
            // A non-positive version code is logged and reported as 0.
            if (versionCode <= 0) {
                ComiLog.logError(TAG, "func getVersionCode : get version code is 0" + pkgName);
                return 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ComiLog.logError(TAG, "func getVersionCode : handle " + "NameNotFoundException" + pkgName);
            ThrowableExtension.printStackTrace(e);
        }

        return versionCode;
    }

    /**
     * 判断是否为平板，不太准确
     */
    public static boolean isPad() {
        // The diagonal is measured once; the screen getters are used only to confirm that a valid
        // size exists, and the local names shadow the fields.
        if(SCREEN_INCHES <= 0 && isInitSuccess()) {
            float SCREEN_WIDTH = getScreenWidth();
            float SCREEN_HEIGHT = getScreenHeight();
            if (SCREEN_HEIGHT > 0 && SCREEN_WIDTH > 0) {
                WindowManager wm = (WindowManager) APP_CONTEXT.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                // Divides pixels by dots per inch to get inches, then applies Pythagoras:
                // 1080x1920 at 400 dpi gives 2.7 and 4.8 inches, so the square root of 30.33 is
                // about 5.51 inches and the result is false.
                double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
                double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
                // 屏幕尺寸
                SCREEN_INCHES = Math.sqrt(x + y);
            }
        }
        ComiLog.logDebug(TAG, "func isPad : SCREEN_INCHES" + " = " + SCREEN_INCHES);
        // If the diagonal was never computed it stays 0, so the answer is false.
        return SCREEN_INCHES >= 6.8;
    }

    /**
     * Null arguments return false; otherwise the test used depends on the SDK level.
     */
    public static boolean haveNavigationBar(Context context, WindowManager windowManager) {
        if (context == null || windowManager == null) {
            return false;
        }
        // getRealMetrics needs API 17; it gives the full display size, including any system bars.
        if(Build.VERSION.SDK_INT>=17){
            //新版本的实现方式
            Display defaultDisplay = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(outMetrics);

            int heightPixels = outMetrics.heightPixels;
            int widthPixels = outMetrics.widthPixels;

            DisplayMetrics metrics = new DisplayMetrics();
            defaultDisplay.getMetrics(metrics);
            // usable display size, compared with the real size above
            int heightPixels2 = metrics.heightPixels;
            int widthPixels2 = metrics.widthPixels;
            // Any shortfall in either dimension counts as a bar, e.g. a real size of 1080x2340
            // against a usable 1080x2214 returns true.
            if(widthPixels - widthPixels2 >0 || heightPixels - heightPixels2 >0){//出现虚拟按键了
                return true;
            } else {
                return false;
            }

        } else if(Build.VERSION.SDK_INT>=14 ){
            //老版本实现
            boolean hasMenuKey    = ViewConfiguration.get(context).hasPermanentMenuKey();
            // On SDK 14 to 16 a bar is assumed only when the device has neither a permanent menu
            // key nor a hardware back key.
            boolean hasBackKey    = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            return !hasMenuKey && !hasBackKey;
        }
        //若某些特殊版本（sdk<14,其他手机厂商重写）会执行到这里
        return false;
    }

}
