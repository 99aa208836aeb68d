/*
 * Static string helpers: null-safe equality checks, an MD5 hex digest, appending a query parameter
 * to a URL, http prefix checks, a width-style length count, a digit test, phone number masking and
 * loading a string resource. The methods share no state except the context copied from ToolBox at
 * class initialization, which only loadStringResourse uses. Most return a fixed value for null or
 * empty input instead of throwing.
 */
package com.vellalia.comico.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description 字符串操作
 */
public class TextTool {
    private static final String TAG = "TextTool";
    /** 全局应用上下文 */
    private static Context APP_CONTEXT = ToolBox.APP_CONTEXT;

    private TextTool() {

    }

    /**
     * 空校验
     *
     * @param str 字符串
     * @return 是否为空 true:null/"" 否则返回false
     */
    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 字符串内容相同检查
     * <p/>
     * 前提条件：str1，str2都不为null
     *
     * @param str1 字符串1
     * @param str2 字符串2
     * @return 参数中两个字符串是否内容相同。 内容相同表示前后顺序相同且字符内容相同 true:相同
     */
    public static boolean isSame(String str1, String str2) {
        // Returns false whenever either side is null, including when both are null;
        // isSameIgnoreNull treats that case as equal.
        return (str1 != null &&
                str2 != null &&
                str1.equals(str2));
    }

    /**
     * 字符串内容相同检查。两者都为null时也返回true
     *
     * @param str1 字符串1
     * @param str2 字符串2
     * @return 参数中两个字符串是否内容相同。 内容相同表示前后顺序相同且字符内容相同 true:相同
     */
    public static boolean isSameIgnoreNull(String str1, String str2) {
        if (str1 == null && str2 == null) {
            return true;
        }
        return (str1 != null &&
                str2 != null &&
                str1.equals(str2));
    }

    /**
     * 字符串内容相同检查，忽略大小写
     *
     * @param str1 字符串1
     * @param str2 字符串2
     * @return 参数中两个字符串是否内容相同。 内容相同表示前后顺序相同且字符内容相同 true:相同
     */
    public static boolean isSameIgnoreCase(String str1, String str2) {
        // Same null rule as isSame; only letter case is ignored.
        return (str1 != null &&
                str2 != null &&
                str1.equalsIgnoreCase(str2));
    }

    /**
     * 计算字符串的MD5摘要
     * <p/>
     * 前提条件：null或空字符串时原样返回
     *
     * @param data 待算摘要的原数据
     * @return 摘要数据的十六进制字符串表示
     */
    public static String MD5ForProtocol(String data) {
        return MD5(data);
    }

    /**
     * 计算字符串的MD5摘要
     *
     * @param s 字符串
     * @return 计算结果
     */
    public static String MD5(String s) {
        // null and "" are returned unchanged, not hashed.
        if (isEmpty(s)) {
            return s;
        }

        try {
            final char[] hexDigits = {
                    '0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
            };
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so digests of non-ASCII text depend on
            // it.
            byte[] bytes = s.getBytes();
            md.update(bytes, 0, bytes.length);
            byte[] digest = md.digest();
            StringBuilder builder = new StringBuilder(32);
            for (byte b : digest) {
                // The mask drops the sign bits from the shift: byte 0xF3 (-13) gives (-13 >> 4) &
                // 0xf = 15, which is 'f', then -13 & 0xf = 3, which is '3'. Each byte yields two
                // lowercase digits, so 16 bytes yield 32 characters.
                builder.append(hexDigits[(b >> 4) & 0xf]);
                builder.append(hexDigits[b & 0xf]);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // When MD5 is unavailable, the input itself comes back unhashed.
        return s;
    }

    /**
     * 追加Url参数。key-StringValue参数
     *
     * @param url   url地址
     * @param key   参数key
     * @param value 参数value
     * @return 追加后的字符串
     */
    public static String appendUrlPararm(String url, String key, String value) {
        // null and "" both give "", not the input.
        if (isEmpty(url)) {
            return "";
        }

        // An empty key or value returns the URL unchanged.
        if (!isEmpty(key) && !isEmpty(value)) {
            boolean isFirstKey;

            //第一次字符串构建
            String temp = key + "=";
            try {
                // The value is UTF-8 form-encoded, e.g. "a b&c" becomes "a+b%26c".
                value = URLEncoder.encode(value, "utf-8");
                temp += value;
            } catch (UnsupportedEncodingException e) {
                temp += value;
            }

            //url 是否已带有参数
            if (url.contains("?")) {
                isFirstKey = false;
            } else {
                isFirstKey = true;
            }

            //构建参数串
            String paramStr;
            if (isFirstKey) {
                paramStr = "?" + temp;
            } else {
                if (!url.contains(temp)) { //该参数未添加过时才追加
                    paramStr = temp;
                    if (!url.endsWith("&")) {
                        paramStr = "&" + paramStr;
                    }
                } else {
                    paramStr = "";
                }
            }
            url += paramStr;
        }

        return url;
    }

    /**
     * 追加Url参数。key-IntValue参数
     *
     * @param url   参数url
     * @param key   参数key
     * @param value 参数value
     * @return 追加后的字符串
     */
    public static String appendUrlPararm(String url, String key, int value) {
        // Zero becomes "0", which is not empty, so it is appended.
        return appendUrlPararm(url, key, String.valueOf(value));
    }

    /**
     * 是否满足http协议
     *
     * @param url 待匹配字符串
     */
    public static boolean isValidHttpUrl(String url) {
        return !isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * 如果字符串没有前缀，就尝试添加前缀，并返回处理后的字符串
     *
     * @param txt
     * @param prefix
     */
    public static String tryAppendHttpPrefix(String txt, String prefix) {
        if (!TextTool.isEmpty(txt) && !TextTool.isEmpty(prefix)) {
            if (!txt.startsWith("http://") && !txt.startsWith("https://") && !txt.startsWith("file:/")) {
                txt = prefix + txt;
            }
        }
        return txt;
    }

    /**
     * 获取文本中文字长度，一个中文算2个长度
     */
    public static int getMixTextLenght(String userName) {
        String str = "";
        if (!isEmpty(userName)) {
            try {
                // Encoding to GB2312 and decoding as ISO-8859-1 gives one char per byte, so "ab中"
                // counts 1+1+2 = 4. Characters GB2312 can't encode are replaced by one byte and
                // count 1.
                str = new String(userName.getBytes("gb2312"), "iso-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (isEmpty(str)) {
            return 0;
        }
        return str.length();
    }

    /**
     * check是否数字
     *
     * @param numStr
     * @return
     */
    public static boolean isIntNumber(String numStr) {
        if (isEmpty(numStr)) {
            return false;
        }
        int length = numStr.length();
        for (int i = 0; i < length; i++) {
            // Character.isDigit also accepts non-ASCII digits, while signs, spaces and dots fail,
            // so "-5" is false. Length isn't limited, so a true result doesn't mean the value fits
            // in an int.
            if (!Character.isDigit(numStr.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 隐藏明文手机号码中间部分
     *
     * @return
     */
    public static String hidePhoneNum(String num) {
        // Values of length 3 or less, or null, are returned as they are. "13812345678" becomes
        // "138****5678". For lengths 4–7, the first 3 characters are followed by length−3 stars,
        // e.g. "123456" becomes "123***".
        if(!isEmpty(num) && num.length() > 3) {
            String temp = num.substring(0,3);
            if(num.length() > 7) {
                // For length 8, "12345678" becomes "123****8".
                num = temp + "****" + num.substring(7,num.length());
            } else {
                int count = num.length() - 3;
                num = temp;
                while(count > 0) {
                    num += "*";
                    count--;
                }
            }

        }
        return num;
    }

    public static String loadStringResourse(int rid) {
        if(APP_CONTEXT == null){
            return null;
        }
        String str = null;
        try {
            // An unknown id throws from getString and is caught, so null means either no context
            // or no such resource.
            str = APP_CONTEXT.getString(rid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
