/*
 * Hashes a string with MD5 and returns the 32-character lowercase hex digest; null or empty input
 * and a missing MD5 algorithm both return "".
 */
package com.vellalia.comico.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    //加密方法
    public static String md5(String paramsValue) {
        if (TextUtils.isEmpty(paramsValue))
            return "";
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset, so the digest is of those bytes.
            byte[] bytes = digest.digest((paramsValue).getBytes());
            //生成MD5
            for (byte b : bytes) {
                // Masking with 0xFF turns a negative byte into 0..255, and one-digit results get a
                // leading zero, so 0x0A becomes "0a" and every byte adds exactly two characters.
                String temp = Integer.toHexString(b & 0xFF);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                sb.append(temp);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

    }
}
