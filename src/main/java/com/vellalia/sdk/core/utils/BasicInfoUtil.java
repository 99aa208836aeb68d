/*
 * Static helpers that read app and device details: the app version name, a user agent limited to
 * printable ASCII, and the currency and country of the default locale. They keep no state and
 * query the platform on every call.
 */
package com.vellalia.sdk.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;

import java.util.Currency;
import java.util.Locale;

public class BasicInfoUtil {
    /**
     * 获取版本号
     * @return 应用程序版本号
     */
    public static String getVersion(Activity context) {
        // "1.0" is used only when the package lookup fails; a package with no versionName yields
        // null.
        String versionName = "1.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = pInfo.versionName;
            int versioncode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取userAgent
     */
    @SuppressLint("ObsoleteSdkInt")
    public static String getUserAgent(Context context) {
        String userAgent = "";
        // WebSettings.getDefaultUserAgent exists from API 17 on. If it throws, the JVM's
        // http.agent property is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Throwable e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuilder sb = new StringBuilder();
        if(userAgent != null){
            for (int i = 0, length = userAgent.length(); i < length; i++) {
                char c = userAgent.charAt(i);
                if (c <= '\u001f' || c >= '\u007f') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    /**
     * 获取货币
     */
    public static String getCurrencyCode(){
        // Currency.getInstance throws IllegalArgumentException when the default locale's country
        // is missing or not a supported country code.
        Currency currency = Currency.getInstance(Locale.getDefault());
        return currency.getCurrencyCode();
    }

    /**
     * 获取国家
     */
    public static String getCountryCode(){
        // Empty when the default locale has no country part.
        return Locale.getDefault().getCountry();
    }
}
