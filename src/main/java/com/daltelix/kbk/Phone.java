/*
 * Reads the SIM's subscriber id and sorts it into one of three operator codes by its first five
 * characters, giving 0 when it cannot be read or matches none.
 */
package com.daltelix.kbk;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机卡信息: IMSI 与运营商
 */
public class Phone {
	/**
	 * Holds the last value read by getImsi, shared by all callers and overwritten on every call,
	 * including with null.
	 */
	public static String IMSI;

	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			IMSI = tm == null ? null : tm.getSubscriberId();
		} catch (SecurityException e) {
			// A missing permission reads the same as having no SIM.
			IMSI = null;
		}
		return IMSI;
	}

	/**
	 * @return 1 移动, 2 联通, 3 电信, 0 未知
	 */
	public static int getProvidersType(Context context) {
		String imsi = getImsi(context);
		if (imsi == null) {
			return 0;
		}
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007") || imsi.startsWith("46008")) {
			return 1;
		}
		if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")) {
			return 2;
		}
		if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
			return 3;
		}
		return 0;
	}
}
