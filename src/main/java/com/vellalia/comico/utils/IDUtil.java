/*
 * Reads device and SIM identifiers. getUserId returns one stable ID: it reads the value stored
 * under "uid" in the private "uuid" preferences. Only when none is stored does it take ANDROID_ID,
 * or a random UUID if that is empty, and store it so later calls return the same value. The SIM
 * getters and getAndroidId return "" instead of null when a value is missing, and the SIM getters
 * also return "" when the call throws.
 */
package com.vellalia.comico.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.UUID;

public class IDUtil {

    /**
     * 方法名:取得用户登录的ID(保证身份ID只有一个)
     */
    @SuppressLint("HardwareIds")
    public static String getUserId(Context context) {
        String uid = getSpUID(context);
        Log.e("qd","IDUtil getUserId1111111111............."+uid);
        // Once saved, the stored value takes priority over ANDROID_ID on every later call.
        if (TextUtils.isEmpty(uid)) {
            uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(uid)) {
                uid = UUID.randomUUID().toString();
            }

            Log.e("qd","IDUtil getUserId2222222222............."+uid);
            saveSpUID(context, uid);
        }
        return uid;
    }

    /**
     * 方法名 : 取得手机IMEI号
     */
    public static String getIMEI(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // getImei(int) is looked up by reflection and asked for slot 0, then for slot 1 if
            // that is empty. Any exception, such as a missing method or permission, is logged, and
            // whatever value was read so far is returned.
            Method method = tm.getClass().getMethod("getImei", int.class);
            imei = (String) method.invoke(tm, 0);

            if (TextUtils.isEmpty(imei)) {
                imei = (String) method.invoke(tm, 1);
            }
        } catch (Exception e) {
            Log.e("qd", "getIMEI.........."+e.getMessage());
        }

        return imei;
    }

    /**
     * SIM卡ICCID，无权限或无SIM卡时为""
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getICCID(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iccid = tm.getSimSerialNumber();
            return iccid == null ? "" : iccid;
        } catch (Exception e) {
            Log.e("qd", "getICCID.........." + e.getMessage());
            return "";
        }
    }

    /**
     * SIM卡IMSI，无权限或无SIM卡时为""
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            Log.e("qd", "getIMSI.........." + e.getMessage());
            return "";
        }
    }

    /**
     * ANDROID_ID，取不到时为""
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * 将uid缓存到本地sp文件
     */
    public static void saveSpUID(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        //写入
        SharedPreferences.Editor editor = sp.edit();//获取编辑器
        editor.putString("uid", uid);
        // commit writes the change before returning, so a getSpUID call right after sees the
        // value.
        editor.commit();//提交修改
    }

    /**
     * 该方法取得本地sp 文件中的UUID码
     *
     * @param context 当前调用的 Activity
     * @return 返回UUID  (String)
     */
    public static String getSpUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        // Returns null rather than "" when nothing has been saved, which is what getUserId tests
        // for.
        return sp.getString("uid", null);
    }
}
