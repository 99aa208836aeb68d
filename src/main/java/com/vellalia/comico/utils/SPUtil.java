package com.vellalia.comico.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each key gets its own preference file, named after the key and holding one entry of the same
 * name. These values never share PreferenceTool's file.
 */
public class SPUtil {

    /**
     * 使用SP存放String数据，文件名与键名均为key
     *
     * @param mContext
     * @param key      键名
     * @param value    值
     */
    public static void setStringSP(Context mContext, String key, String value) {
        SharedPreferences sp = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        // A null value removes the entry, so getStringSP then returns null.
        sp.edit().putString(key, value).apply();
    }

    /**
     * 获取String类型SP存放的数据
     *
     * @param mContext
     * @param key      键名
     * @return 值，默认为null
     */
    public static String getStringSP(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    /**
     * 使用SP存放int数据
     *
     * @param mContext
     * @param key      键名
     * @param value    值
     */
    public static void setIntSP(Activity mContext, String key, int value) {
        // Writing a string and an int under the same key hits the same entry. A read with the
        // other type throws ClassCastException.
        SharedPreferences sp = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).apply();
    }

    /**
     * 获取int类型SP存放的数据
     *
     * @param mContext
     * @param key      键名
     * @return 值，默认为0
     */
    public static int getIntSP(Activity mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        // A missing entry reads as 0, the same as a stored 0.
        return sp.getInt(key, 0);
    }

    /**
     * 使用SP存放double数据（按位存为long，不丢精度）
     *
     * @param mContext
     * @param key      键名
     * @param value    值
     */
    public static void setDoubleSP(Context mContext, String key, double value) {
        SharedPreferences sp = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        sp.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    /**
     * 获取double类型SP存放的数据
     *
     * @param mContext
     * @param key      键名
     * @return 值，默认为0
     */
    public static double getDoubleSP(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        return Double.longBitsToDouble(sp.getLong(key, Double.doubleToRawLongBits(0)));
    }

    /**
     * 使用SP存放boolean数据
     *
     * @param mContext
     * @param key
     * @param value
     */
    public static void setBooleanSP(Context mContext, String key, boolean value) {
        SharedPreferences sp = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * 获取boolean类型SP存放的数据，默认为false
     *
     * @param mContext
     */
    public static boolean getBooleanSP(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * 清空对应key的所有记录
     *
     * @param mContext
     * @param key
     */
    public static void cleanSPData(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        // This clears every entry in the file named key, not only the entry named key.
        sp.edit().clear().apply();
    }
}
