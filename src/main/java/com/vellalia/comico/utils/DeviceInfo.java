/*
 * Reports device facts from Build constants and from system services reached through an
 * application context copied from ToolBox.APP_CONTEXT when the class is initialized. Screen size,
 * screen diagonal and network type are cached in static fields: the screen getters fill both width
 * and height on first success, and isPad reads them before measuring inches. The network type is
 * re-queried only while the cache holds NETWORK_DISCONNECTED; getActiveNetworkType refreshes the
 * cache on every path and unInit resets it, so those are the ways to pick up a network change.
 */
package com.vellalia.comico.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 设备信息及网络状态检测
 */
public class DeviceInfo {

	/**
	 * While null, the context-based methods return their fallbacks: cached values, 0, false or
	 * "CN".
	 */
	private static Context APP_CONTEXT = ToolBox.APP_CONTEXT;

	private static final String TAG = "DeviceInfo";

	private DeviceInfo() {
	}

	private static boolean isInitSuccess() {
		return APP_CONTEXT != null;
	}

	/**
	 * Resets only the network cache; screen sizes and diagonal stay cached.
	 */
	public static void unInit() {
		CURRENT_NETWORK_TYPE = NETWORK_DISCONNECTED;
	}

	public static int getOSVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isOSVersionSupport(int osVersion) {
		return getOSVersionCode() >= osVersion;
	}

	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	public static String getDeviceBrand() {
		return android.os.Build.BRAND;
	}

	public static String getFingerPrint() {
		return android.os.Build.FINGERPRINT;
	}

	public static String getHardware() {
		return android.os.Build.HARDWARE;
	}

	public static String getRomVersion() {
		return android.os.Build.DISPLAY;
	}

	/**
	 * 手机屏幕的宽度和高度
	 */
	private static int SCREEN_WIDTH = 0;
	private static int SCREEN_HEIGHT = 0;

	public static int getScreenWidth() {
		if (!isInitSuccess()) {
			return SCREEN_WIDTH;
		}
		// Width is the shorter side and height the longer, whatever the orientation: a 1920x1080
		// landscape reading stores 1080 and 1920. Once non-zero, the values are never re-read, so
		// later size changes are not seen.
		if (SCREEN_WIDTH <= 0) {
			WindowManager winMgr = (WindowManager) APP_CONTEXT
					.getSystemService(Context.WINDOW_SERVICE);
			if (winMgr != null) {
				DisplayMetrics dm = new DisplayMetrics();
				winMgr.getDefaultDisplay().getMetrics(dm);
				int w_screen = dm.widthPixels;
				int h_screen = dm.heightPixels;

				if (w_screen > 0) {
					if (w_screen < h_screen) {// 宽度始终取较短的一边
						SCREEN_WIDTH = w_screen;
						SCREEN_HEIGHT = h_screen;
					} else {
						SCREEN_WIDTH = h_screen;
						SCREEN_HEIGHT = w_screen;
					}
				}

			}
		}
		return SCREEN_WIDTH;
	}

	public static int getScreenHeight() {
		if (!isInitSuccess()) {
			return SCREEN_HEIGHT;
		}
		// Fills both fields like getScreenWidth, so whichever getter succeeds first sets the cache
		// for the other.
		if (SCREEN_HEIGHT <= 0) {
			WindowManager winMgr = (WindowManager) APP_CONTEXT
					.getSystemService(Context.WINDOW_SERVICE);
			if (winMgr != null) {
				DisplayMetrics dm = new DisplayMetrics();
				winMgr.getDefaultDisplay().getMetrics(dm);
				int h_screen = dm.heightPixels;
				int w_screen = dm.widthPixels;
				if (h_screen > 0) {
					if (w_screen < h_screen) {
						SCREEN_HEIGHT = h_screen;
						SCREEN_WIDTH = w_screen;
					} else {
						SCREEN_HEIGHT = w_screen;
						SCREEN_WIDTH = h_screen;
					}
				}
			}
		}
		return SCREEN_HEIGHT;
	}

	/**
	 * 网络状态类型，默认为未连接
	 */
	public static final int NETWORK_DISCONNECTED = 100;
	public static final int WIFI_ACTIVE = 110;
	public static final int MOBILE_UNKNOW_ACTIVE = 120;
	public static final int MOBILE_2G_ACTIVE = 130;
	public static final int MOBILE_3G_ACTIVE = 140;
	public static final int MOBILE_4G_ACTIVE = 150;
	public static final int NETWORK_UNKONW_ACTIVE = 160;
	/**
	 * Shared cache for the network getters; starts as, and is reset to, NETWORK_DISCONNECTED.
	 */
	private static int CURRENT_NETWORK_TYPE = NETWORK_DISCONNECTED;

	/**
	 * Network condition
	 * 
	 */
	public static int getCurrentNetworkType() {
		// Only a disconnected cache triggers a query; a cached WIFI_ACTIVE is returned after a
		// network change until getActiveNetworkType or unInit runs.
		if (NETWORK_DISCONNECTED == CURRENT_NETWORK_TYPE) {
			CURRENT_NETWORK_TYPE = getActiveNetworkType();
		}
		return CURRENT_NETWORK_TYPE;
	}

	/**
	 * 按照网络的0~4G状态，返回当前网络的状态类型
	 * 
	 * @return
	 */
	public static int getActiveNetworkType() {
		// This starting value remains for mobile connections whose subtype matches no case below
		// and when TelephonyManager is unavailable.
		int networkStatus = MOBILE_UNKNOW_ACTIVE;
		if (!isInitSuccess()) {
			CURRENT_NETWORK_TYPE = NETWORK_DISCONNECTED;
			return CURRENT_NETWORK_TYPE;
		}

		ConnectivityManager connMgr = (ConnectivityManager) APP_CONTEXT
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// No active network, or one not connected, counts as disconnected.
			if (networkInfo != null && networkInfo.isConnected()) {
				int type = networkInfo.getType();
				switch (type) {
				// 如果是手机网络
				case ConnectivityManager.TYPE_MOBILE:
					TelephonyManager mTelephonyManager = (TelephonyManager) APP_CONTEXT
							.getSystemService(Context.TELEPHONY_SERVICE);
					if (mTelephonyManager != null) {
						int mNetworkType = mTelephonyManager.getNetworkType();

						switch (mNetworkType) {
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							networkStatus = MOBILE_2G_ACTIVE;// 2G
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_UMTS:
							networkStatus = MOBILE_3G_ACTIVE;// 3G
							break;
						case TelephonyManager.NETWORK_TYPE_LTE:
							networkStatus = MOBILE_4G_ACTIVE;// 4G
							break;
						default:
							break;
						}
					}
					break;
				case ConnectivityManager.TYPE_WIFI:
					networkStatus = WIFI_ACTIVE;// wifi
					break;
				default:
					// Connection types other than mobile and Wi-Fi, such as Ethernet, report
					// NETWORK_UNKONW_ACTIVE.
					networkStatus = NETWORK_UNKONW_ACTIVE;
					break;
				}
			} else {
				networkStatus = NETWORK_DISCONNECTED;
			}
		} else {
			networkStatus = NETWORK_DISCONNECTED;
		}
		CURRENT_NETWORK_TYPE = networkStatus;

		return networkStatus;

	}

	/**
	 * 得到手机sd卡剩余空间
	 * 
	 * @return long 单位字节
	 */
	public static long getStorageSpace() {
		long free_space = 0;
		// Returns 0 when the external storage directory is null or missing; otherwise the free
		// bytes reported for it.
		File file = Environment.getExternalStorageDirectory();
		if (null != file && file.exists()) {
			free_space = file.getFreeSpace();
		}
		return free_space;
	}

	/**
	 * 验证进程是否在运行
	 * 
	 * @return boolean true表示在运行，false表示进程没有运行
	 */
	public static boolean isProcessRunning(String pkgName) {
		boolean isRunning = false;
		if (TextUtils.isEmpty(pkgName) || !isInitSuccess()) {
			return isRunning;
		}
		ActivityManager mActivityManager = (ActivityManager) APP_CONTEXT
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> mRunningAppProcesses = mActivityManager
				.getRunningAppProcesses();
		if (null == mRunningAppProcesses || mRunningAppProcesses.size() <= 0) {
			return isRunning;
		}
		Iterator<ActivityManager.RunningAppProcessInfo> iterator = mRunningAppProcesses.iterator();
		while (iterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo appInfo = iterator.next();
			// Compares the exact process name, so a process named with a ":suffix" after the
			// package does not match.
			if (pkgName.equals(appInfo.processName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 获取国家码ISO
	 * */
	public static String getCountryCodeIso() {
		if (!isInitSuccess())
			return "CN";
		String countryIso = null;
		try {
			TelephonyManager telephonyMgr = (TelephonyManager) APP_CONTEXT
					.getSystemService(Context.TELEPHONY_SERVICE);
			// An exception here is logged and treated as no value; an empty result falls back to
			// "CN", otherwise the code is upper-cased, so "us" becomes "US".
			countryIso = telephonyMgr.getNetworkCountryIso();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(countryIso))
			countryIso = countryIso.toUpperCase();
		else
			countryIso = "CN";
		return countryIso;
	}

	/**
	 * 是否支持webp
	 */
	public static boolean isWebpSupport() {
		// True on API 17 (Android 4.2) or higher.
		return isOSVersionSupport(Build.VERSION_CODES.JELLY_BEAN_MR1);
	}

	public static int getVersionCode(String pkgName) {
		int verCode = 0;
		if (TextUtils.isEmpty(pkgName) || !isInitSuccess()) {
			return verCode;
		}
		PackageManager pkgMgr = APP_CONTEXT.getPackageManager();
		if (pkgMgr != null) {
			try {
				PackageInfo info = pkgMgr.getPackageInfo(pkgName,
						PackageManager.GET_INSTRUMENTATION);
				// A missing package is logged and reports 0, as do non-positive version codes.
				verCode = info.versionCode;
				if (verCode <= 0) {
					verCode = 0;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return verCode;
	}

	/**
	 * pad屏幕检测
	 */
	private static double SCREEN_INCHES = 0;

	public static boolean isPad() {
		// The diagonal is computed once from pixels divided by dots per inch: 1080/400 and
		// 1920/400 inches give about 5.5, below the 6.8 threshold, so not a pad. While the screen
		// size reads 0 the diagonal stays 0 and is retried on the next call.
		if (SCREEN_INCHES <= 0 && isInitSuccess()) {
			float widthVolm = getScreenWidth();
			float heightVolm = getScreenHeight();
			if (heightVolm > 0 && widthVolm > 0) {
				WindowManager wm = (WindowManager) APP_CONTEXT
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				DisplayMetrics dm = new DisplayMetrics();
				display.getMetrics(dm);
				SCREEN_INCHES = Math.sqrt(
						Math.pow(dm.widthPixels / dm.xdpi, 2)
								+ Math.pow(dm.heightPixels / dm.ydpi, 2));
			}
		}

		boolean result = false;
		result = SCREEN_INCHES >= 6.8;
		return result;
	}

	/**
	 * <pre>
	 * 判断当前设备是否有导航栏
	 * 
	 * @param context
	 *            上下文
	 * @param wmanager
	 *            窗体管理对象
	 * </pre>
	 */
	public static boolean haveNavigationBar(Context context,
			WindowManager wmanager) {
		if (context == null || wmanager == null) {
			return false;
		}

		// 4.2及更高的版本
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Display display = wmanager.getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			// getRealMetrics fills the full display size, then getMetrics overwrites the same
			// object with the usable area, so the real values must be read first.
			display.getRealMetrics(displayMetrics);
			// 如果设备没有导航栏，实际宽高与显示宽高的差值都为0
			int realHeight = displayMetrics.heightPixels;
			int realWidth = displayMetrics.widthPixels;
			display.getMetrics(displayMetrics);
			int showHeight = displayMetrics.heightPixels;
			int showWidth = displayMetrics.widthPixels;
			// A shortfall in either dimension, such as 2340 real against 2201 usable height,
			// counts as a navigation bar.
			return (realWidth - showWidth) > 0 || (realHeight - showHeight) > 0;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 4.2以下
			// Below 4.2 there is no real-size query, so the absence of both a hardware menu key
			// and a back key is taken as an on-screen bar.
			boolean hasMenuKey = ViewConfiguration.get(context)
					.hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap
					.deviceHasKey(KeyEvent.KEYCODE_BACK);

			// 如果物理返回键和物理菜单键都不存在则认为存在导航栏
			return !hasBackKey && !hasMenuKey;
		}

		// 4.0以前视为没有导航栏
		return false;
	}
}
