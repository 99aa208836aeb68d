package com.fentera.comi.toolbox;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * All the convert function tool suit for iComiComi
 *
 */
public class ConvertTool {
    private static final String TAG = "ConvertTool";

    /**
     * Read once when this class is initialized; while it is null, every size converter returns 0.
     */
    private static Context APP_CONTEXT = ToolBox.APP_CONTEXT;

    /**
     * A {@link ConvertTool} can not be create
     */
    private ConvertTool() {
        ComiLog.logError(TAG, TAG + " can not be create");
    }

    private static boolean isInitSuccess() {
        return APP_CONTEXT != null;
    }

    /**
     * Convert a size value from DP to PX
     *
     * @param dpValue
     *      The value in dp
     * @return
     *      The value in pixel
     */
    public static int convertDP2PX(float dpValue) {

        if (!isInitSuccess()) {
            return 0;
        }

        // Rounded up, so any positive input gives at least 1px; e.g. 0.5dp at density 3.0 is
        // ceil(1.5) = 2px. Zero or negative input returns 0.
        if (dpValue > 0) {
            DisplayMetrics dm = APP_CONTEXT.getResources()
                    .getDisplayMetrics();
            int pxValue = (int) Math.ceil(dpValue * dm.density);
            return pxValue;
        }

        return 0;
    }

    /**
     * Convert a size value from PX to DP
     *
     * @param pxValue
     *      The value in pixel
     * @return
     *      The value in dp
     */
    public static int convertPX2DP(float pxValue) {

        if (!isInitSuccess()) {
            return 0;
        }

        // Also rounded up: 100px at density 3.0 gives ceil(33.3) = 34dp.
        if (pxValue > 0) {
            DisplayMetrics dm = APP_CONTEXT.getResources()
                    .getDisplayMetrics();
            int dpValue = (int) Math.ceil(pxValue / dm.density);
            return dpValue;
        }

        return 0;
    }

    /**
     * Convert a size value from PX to DP, non-check version, make sure that the 'pxValue' is valid
     *
     * @param pxValue
     *      The value in pixel
     * @return
     *      The value in dp
     */
    public static float convertPX2DPNonCheck(float pxValue) {
        if (!isInitSuccess()) {
            return 0;
        }

        // No sign check here, so a negative input goes through the division and the ceil as it is.
        DisplayMetrics dm = APP_CONTEXT.getResources()
                .getDisplayMetrics();
        return (float) Math.ceil(pxValue / dm.density);
    }


    // 1G = 1024 * 1024 * 1024
    public static final long sGB = 1024 * 1024 * 1024;

    // 1MB = 1024 * 1024
    public static final long sMB = 1024 * 1024;

    // 1K = 1024
    public static final long sKB = 1024;

    private static final String sUnitB = "B";

    private static final String sUnitKB = "KB";

    private static final String sUnitMB = "MB";

    private static final String sUnitGB = "GB";

    private static final DecimalFormat sFormat = new DecimalFormat("#.0");

    /**
     * Convert byte size to the format like "3.5GB"
     *
     * @param byteSize
     *      the size in byte
     * @return
     *      size with unit
     */
    public static String convertBytes2HumanSize(long byteSize) {
        String result = "";
        // Comparisons are strict, so exactly 1024 bytes prints "1024B" while 1536 prints "1.5KB".
        // The ratio is computed in float before formatting.
        if (byteSize > sGB) {
            result = sFormat.format((float) byteSize / sGB) + sUnitGB;
        } else if (byteSize > sMB) {
            result = sFormat.format((float) byteSize / sMB) + sUnitMB;
        } else if (byteSize > sKB) {
            result = sFormat.format((float) byteSize / sKB) + sUnitKB;
        } else {
            result = byteSize + sUnitB;
        }
        return result;
    }

    /**
     * Convert a time in seconds to a relative or date text, measured against the server time
     *
     * @param serverTimeSecond
     *      current server time in seconds
     * @param secondsSinceEpoch
     *      the time to show in seconds
     * @return
     *      text to show, empty if the time to show is invalid
     */
    public static String convertTimeToShowFormat(long serverTimeSecond, long secondsSinceEpoch) {

        String strTimeToShow = "";
        Calendar ca = Calendar.getInstance();
        if (secondsSinceEpoch > 0) {
            if (serverTimeSecond > 0) {
                // Buckets: 0 s or less, under 60 s, under 1 hour, under 1 day, under 15 days
                // (1,296,000 s), then a date. A time ahead of the server clock falls in the first
                // bucket.
                long intervalSec = serverTimeSecond - secondsSinceEpoch;
                if (intervalSec <= 0) {
                    strTimeToShow=  "刚刚";
                } else if (intervalSec < 60) {
                    // less than 1 minute, use 'xx秒以前'
                    long intervalSecond = intervalSec % 60;
                    strTimeToShow =  intervalSecond + "秒以前";
                } else if (intervalSec < 60 * 60) {
                    // less than 1 hour, use 'xx分钟以前'
                    long intervalMinutes = intervalSec / 60;
                    strTimeToShow = intervalMinutes + "分钟以前";
                } else if (intervalSec < 24 * 60 * 60) {
                    // less than 1 day, use 'xx小时以前'
                    long intervalHours = intervalSec / (60 * 60);
                    strTimeToShow =  intervalHours + "小时以前";
                } else if (intervalSec < 15 * 24 * 60 * 60) {
                    // less than 15 days, use 'xx天以前'
                    long intervalDays = intervalSec / (24 * 60 * 60);
                    strTimeToShow =  intervalDays + "天以前";
                } else {
                    // use multiple date format
                    ca.setTimeInMillis(serverTimeSecond*1000);
                    int serverTimeYearSince2000 = ca.get(Calendar.YEAR) - 1900;

                    ca.setTimeInMillis(secondsSinceEpoch * 1000);
                    int sinceEpochYearSince2000 = ca.get(Calendar.YEAR) - 1900;
                    Date dateToShow = new Date(secondsSinceEpoch * 1000);
                    if (sinceEpochYearSince2000 == serverTimeYearSince2000){
                        strTimeToShow = new SimpleDateFormat("MM.dd",
                                Locale.getDefault()).format(dateToShow);
                    }else{
                        strTimeToShow = new SimpleDateFormat("yyyy.MM.dd",
                                Locale.getDefault()).format(dateToShow);
                    }
                }
            } else {
                // if server time is error
                // use 'yyyy.MM.dd' format instead.
                Date dateToShow = new Date(secondsSinceEpoch * 1000);
                strTimeToShow = new SimpleDateFormat("yyyy.MM.dd",
                        Locale.getDefault()).format(dateToShow);
            }
        }
        return strTimeToShow;
    }

    //输入是秒
    public static String convertMillisecondsToDateTime(long secondsSinceEpoch) {
        // Input is in seconds and is scaled to milliseconds here; the result uses the default time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(secondsSinceEpoch * 1000);
    }

    /**
     * Convert a hex string to color integer
     *
     * @param hexValue
     *      Hex color string
     * @param defaultValue
     *      the default value to return once fail to convert
     * @return
     *      color value
     */
    public static int convertHexToColor(String hexValue, int defaultValue) {
        if (TextTool.isEmpty(hexValue)) {
            return defaultValue;
        }

        int convertValue = defaultValue;
        try {
            // Long.decode accepts the "0x", "0X" and "#" prefixes; text it cannot parse is logged
            // and defaultValue is returned.
            // Text without one of these prefixes is read as hex digits.
            Long colorNo = Long.decode(hexValue.startsWith("#") || hexValue.startsWith("0x")
                    || hexValue.startsWith("0X") ? hexValue : "#" + hexValue);
            // The value of transparency should be 0xFF
            if ((hexValue.startsWith("0x") || hexValue.startsWith("0X"))
                    && hexValue.length() <= "0xFFFFFF".length()) {
                // for case '0xFFFFFF'
                colorNo |= 0xFF000000L;
            } else if (hexValue.length() <= "FFFFFF".length()
                    || (hexValue.startsWith("#") && hexValue.length() <= "#FFFFFF".length())) {
                // for case 'FFFFFF'
                colorNo |= 0xFF000000L;
            }
            // Example: "0xFF8800" has 8 characters, so full alpha is added and the result is
            // 0xFFFF8800; "0x80FF8800" is longer and keeps its own alpha of 0x80.
            convertValue = colorNo.intValue();
        } catch (NumberFormatException e) {
            ComiLog.logError(TAG, e.toString());
            ThrowableExtension.printStackTrace(e);
        }

        return convertValue;
    }

    /**
     * convert int color value into hex string more usually use for debug
     * @param color color value
     * @return hex string
     */
    public static String convertColorToHex(int color) {
        // Integer.toHexString drops leading zeros, e.g. 0x00FF00 gives "0xff00".
        return "0x" + Integer.toHexString(color);
    }

    /**
     * convert int color value into hex string more usually use for canvas set color
     * @param color color value
     * @return hex string
     */
    public static String covertColorToStringColor(int color) {
        return "#" + Integer.toHexString(color);
    }

    public static String convertLargeNumber(int number) {
        String result = "";
        if (number > 0) {
            // Rounded to at most one fraction digit: 99999 becomes "10万" and 150000000 becomes
            // "1.5亿". Zero or negative input gives "0".
            if (number >= 100000000) {
                NumberFormat ddf1=NumberFormat.getInstance();
                ddf1.setMaximumFractionDigits(1);
                String s= ddf1.format((double) number/100000000) + "亿";
                result = s;
            } else if(number >= 10000) {
                NumberFormat ddf1=NumberFormat.getInstance();
                ddf1.setMaximumFractionDigits(1);
                String s= ddf1.format((double) number/10000) + "万";
                result = s;
            } else {
                result = String.valueOf(number);
            }
        } else {
            result = "0";
        }
        return result;
    }

    public static String convertToTwoDigit(int number) {
        String result = "";
        // Only the upper end is capped; negative numbers are returned as they are.
        if (number > 99) {
            result = "99+";
        } else {
            result = String.valueOf(number);
        }
        return result;
    }

    public static String convertUpdateDate(long updateTime) {
        // Input is in seconds and is scaled to milliseconds; non-positive input returns null
        // instead of a date.
        if (updateTime <= 0) {
            return null;
        }
        Date date = new Date(updateTime*1000);
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.getDefault());
        return format.format(date);
    }

    public static String convertUpdateDayOfWeek(long updateTime) {
        if (updateTime <= 0) {
            return null;
        }
        Date date = new Date(updateTime*1000);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int updateDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // Maps the weekday, in the default time zone, to one Chinese character; non-positive input
        // already returned null above.
        switch (updateDayOfWeek) {
            case Calendar.SUNDAY:
                return "日";
            case Calendar.MONDAY:
                return "一";
            case Calendar.TUESDAY:
                return "二";
            case Calendar.WEDNESDAY:
                return "三";
            case Calendar.THURSDAY:
                return "四";
            case Calendar.FRIDAY:
                return "五";
            case Calendar.SATURDAY:
                return "六";
        }
        return null;
    }
}
