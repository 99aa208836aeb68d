/*
 * Accepts only a non-empty string that wholly matches the pattern, since String.matches must match
 * the entire input.
 */
package com.cloud.customviews;

import android.text.TextUtils;

/**
 * 手机号校验
 */
public class MobileUtil {

    /**
     * 11位, 1开头, 第二位3-9
     */
    public static boolean isMobile(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.matches("1[3-9]\\d{9}");
    }
}
