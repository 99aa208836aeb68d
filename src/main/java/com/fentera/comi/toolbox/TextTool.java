/*
 * Static string helpers: null-aware comparisons, lowercase hex MD5 digests, query-parameter
 * appending and URL prefix checks, a byte-based display length, digit checks, phone-number masking
 * and string-resource lookup. The methods do not depend on each other, except that most route
 * their empty checks through isEmpty, which treats null and "" alike.
 */
package com.fentera.comi.toolbox;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TextTool {
	private static final String TAG = "TextTool";
    /**
     * Read once when this class is initialized, so later assignments to ToolBox.APP_CONTEXT are
     * not seen here.
     */
    private static Context APP_CONTEXT = ToolBox.APP_CONTEXT;
	
	private TextTool() {
		ComiLog.logError(TAG, "TextTool can not be create");
	}
	
	public static boolean isEmpty(CharSequence str) {
		return TextUtils.isEmpty(str);
	}
	
	public static boolean isSame(String str1, String str2) {
		if (str1 == null || str2 == null) {
			return false;
		}
		
		return str1.equals(str2);
	}
	
	/**
	 * Unlike isSame, two nulls count as equal here.
	 */
	public static boolean isSameIgnoreNull(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return true;
		}
		
		if (str1 == null || str2 == null) {
			return false;
		}
		
		return str1.equals(str2);
	}
	
	public static boolean isSameIgnoreCase(String str1, String str2) {
		if (str1 == null || str2 == null) {
			return false;
		}
		
		return str1.equalsIgnoreCase(str2);
	}
	
	public static String MD5ForProtocol(String s) {
		return MD5(s);
	}
	
	public static String MD5(String s) {
		if (isEmpty(s)) {
			// Null or empty input is returned unchanged, and so is any input when no MD5 provider
			// exists.
			return s;
		}
		
		char hexDigits[] = {
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
		}; 
		
		try {
			MessageDigest mdigest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed according
			// to that charset.
			byte[] bytes = s.getBytes();
			mdigest.update(bytes, 0, bytes.length);
			
			byte[] resultBytes = mdigest.digest();
			StringBuilder sb = new StringBuilder(32);
			for (byte b : resultBytes) {
				// Masking with 0x0f undoes the sign extension of negative bytes, so byte 0xA3
				// (-93) yields 'a' and then '3'. The sixteen digest bytes give 32 characters.
				sb.append(hexDigits[(b >> 4) & 0x0f]);
				sb.append(hexDigits[b & 0x0f]);
			}
			
			s = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			ComiLog.logError(TAG, "func MD5ForProtocol : catched NoSuchAlgorithmException");
			e.printStackTrace();
		}
		return s;
	}

	public static String appendUrlPararm(String url, String pararm, String value) {
		if (isEmpty(url)) {
			return "";
		}
		
		// An empty parameter name or value leaves the URL unchanged. The value is URL-encoded, so
		// ("p", "a b") appends "p=a+b".
		if (!isEmpty(pararm) && !isEmpty(value)) {
			try {
				pararm = pararm + "=" + URLEncoder.encode(value, "utf-8"); 
			} catch (UnsupportedEncodingException e) {
				pararm = pararm + "=" + value;
			}
			if (url.contains("?")) {
				// Nothing is appended when the same name=value text already occurs anywhere in the
				// URL.
				if (!url.contains(pararm)) {
					if (!url.endsWith("&")) {
						url = url + "&";
					}
					url = url + pararm;
				}
			} else {
				url = url + "?" + pararm;
			}
		}		
		return url;
	}
	
	public static String appendUrlPararm(String url, String pararm, int value) {
		return appendUrlPararm(url, pararm, String.valueOf(value));
	}
	
	public static boolean isValidHttpUrl(String url) {
		return !isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
	}

    public static String tryAppendHttpPrefix(String url, String prefix) {
        if (!isEmpty(url) && !isEmpty(prefix)) {
            if (!url.startsWith("http://") && !url.startsWith("https://") &&
                    !url.startsWith("file:/")) {
                return prefix + url;
            }
        }

        return url;
    }
	
	public static int getMixTextLenght(String s) {
		if (isEmpty(s)) {
			return 0;
		}
		
		String mixed = "";
		try {
			// Counts bytes in GB2312. Decoding those bytes again as ISO-8859-1 maps each byte to
			// one char, so ASCII counts 1 and a Chinese character counts 2; "ab中" gives 4.
			mixed = new String(s.getBytes("gb2312"), "iso-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (isEmpty(mixed)) {
			return 0;
		}
		
		return mixed.length();	
	}
	
	public static boolean isIntNumber(String s) {
		if (isEmpty(s)) {
			return false;
		}
		
		int length = s.length();
		
		for (int i = 0; i < length; i++) {
			// Character.isDigit also accepts non-ASCII digits. No sign or decimal point is allowed
			// and there is no length limit, so a true result does not mean the value fits in an
			// int.
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		
		return true;
	}
	
	public static String hidePhoneNum(String phoneNum) {
		if (!isEmpty(phoneNum)) {
			if (phoneNum.length() > 3) { 
				String n3 = phoneNum.substring(0, 3);
				// Longer than 7 characters: "13812345678" becomes "138****5678". From 4 to 7
				// characters, everything after the first three is starred, so "12345" becomes
				// "123**". Strings of 3 characters or fewer are returned unchanged.
				if (phoneNum.length() > 7) {
					phoneNum = n3 + "****" + phoneNum.substring(7, phoneNum.length());
				} else {
					int rmz = phoneNum.length() - 3;
					phoneNum = n3;
					while (rmz > 0) {
						phoneNum = phoneNum + "*";
						rmz--;
					}
				}
			}
		}
		
		return phoneNum;
	}

    public static String loadStringResourse(int id) {
        // Returns null when no context was captured or when the lookup throws, for example on an
        // unknown id.
        if(APP_CONTEXT != null) {
            try{
                return APP_CONTEXT.getString(id);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }

}
