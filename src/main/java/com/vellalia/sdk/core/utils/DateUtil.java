/*
 * Time helpers built on the platform clock and the default time zone. They produce random
 * lowercase alphanumeric strings, the current time as fixed-width digit strings, and durations in
 * seconds written as Chinese hour, minute and second text. They also check whether now falls
 * inside a daily window and count whole days between dates. Each method creates its own formatter,
 * calendar or Time objects, so no state is shared between calls or threads.
 */
package com.vellalia.sdk.core.utils;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * 与时间有关的常用方法
 */
public class DateUtil {

    /**
     * 返回一个随机字符串
     */
    public static String getRandomStringByLength(int length) {
        // Each character is drawn independently and uniformly from these 36. A length of 0 or less
        // returns "".
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 返回当前时间
     */
    public static String getCurrTimes() {
        Date nowTime = new Date();
        // A new SimpleDateFormat per call avoids sharing one, since that class is not thread-safe.
        // The result is 14 digits in the default time zone.
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");

        return time.format(nowTime);
    }

    // yyyyMMdd
    public static String getTimeForYMD() {
        Date nowTime = new Date();
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMdd");

        return time.format(nowTime);
    }

    // yyyyMM
    public static String getTimeForYM() {
        Date nowTime = new Date();
        SimpleDateFormat time = new SimpleDateFormat("yyyyMM");

        return time.format(nowTime);
    }

    // yyyyMMddHHmmssSSS
    public static String getTimestamp() {
        Date nowTime = new Date();
        // 17 digits including milliseconds; two calls in the same millisecond return the same
        // text.
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        return time.format(nowTime);
    }

    /**
     * 格式化时间为"xx小时xx分"或"xx分xx秒"
     *
     * @param time 时间(秒)
     * @return 格式化后时间
     */
    public static String getFormatTime(int time) {

        StringBuilder stringBuilder = new StringBuilder();
        // Above one hour, only hours and minutes are shown and seconds are dropped: 3725 gives
        // "1小时2分". A remainder of 60 or less shows hours alone, so 3660 gives "1小时".
        if (time > 3600) {
            int h = time / 3600;
            int rest = time % 3600;
            stringBuilder.append(h + "小时");
            if (rest > 60) {
                int m = rest / 60;
                int s = rest % 60;
                stringBuilder.append(m + "分");
            }
        } else if (time > 60) {
            // From 61 to 3600: 125 gives "2分5秒", 120 gives "2分", and 3600 itself gives "60分".
            int m = time / 60;
            int s = time % 60;
            stringBuilder.append(m + "分");
            if (s > 0)
                stringBuilder.append(s + "秒");
        } else {
            // 60 or less, including zero and negatives, is shown in seconds: 45 gives "45秒".
            stringBuilder.append(time + "秒");
        }
        return stringBuilder.toString();
    }

    /**
     * 判断当前时间是否是一天中的某个时间段
     *
     * @param startHour   开始小时
     * @param startMinute 开始分钟
     * @param endHour     结束小时
     * @param endMinute   结束分钟
     */
    public static boolean atTheCurrentTime(int startHour, int startMinute, int endHour, int endMinute) {
        // All three Time values share today's date and the current second, so only hour and minute
        // differ, and both ends count as inside the window.
        long now = System.currentTimeMillis();

        Time time = new Time();
        time.set(now);

        Time startTime = new Time();
        startTime.set(now);
        startTime.hour = startHour;
        startTime.minute = startMinute;

        Time endTime = new Time();
        endTime.set(now);
        endTime.hour = endHour;
        endTime.minute = endMinute;

        // Equal start and end also land here, and then the two checks cover the whole day, so the
        // result is true. For 23:00 to 01:00, 00:30 passes the first check, 23:30 passes the
        // second, and 12:00 passes neither.
        if (!startTime.before(endTime)) { // 开始时间在结束时间之后 (比如开始时间23:00, 结束时间是01:00)
            startTime.set(startTime.toMillis(true) - 24 * 3600 * 1000); // 开始时间移到前一天 (前一天23:00~今天01:00)
            if (!time.before(startTime) && !time.after(endTime)) { // 前一天23:00<=当前时间<=01:00
                return true;
            }
            startTime.set(startTime.toMillis(true) + 24 * 3600 * 1000); // 恢复为今天的开始时间，当前时间不早于它则在今天23:00之后
            if (time.before(startTime)) {
                return false;
            } else {
                return true;
            }
        } else { // 开始时间在结束时间之前
            // For 09:00 to 18:00, 12:00 returns true and 20:00 returns false.
            if (time.before(startTime) || time.after(endTime)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 获取两个时间相差的天数
     *
     * @param oldTime 早的一个
     * @param newTime 晚的一个
     */
    public static int getGapCount(Date oldTime, Date newTime) {
        // Both dates are cut to local midnight so that only calendar days count. Math.round
        // absorbs the hour a daylight-saving change adds or removes. Mon 23:59 to Wed 00:01 gives
        // 2, and an oldTime later than newTime gives a negative count.
        Calendar oldCal = Calendar.getInstance();
        oldCal.setTime(oldTime);
        oldCal.set(Calendar.HOUR_OF_DAY, 0);
        oldCal.set(Calendar.MINUTE, 0);
        oldCal.set(Calendar.SECOND, 0);
        oldCal.set(Calendar.MILLISECOND, 0);
        Calendar newCal = Calendar.getInstance();
        newCal.setTime(newTime);
        newCal.set(Calendar.HOUR_OF_DAY, 0);
        newCal.set(Calendar.MINUTE, 0);
        newCal.set(Calendar.SECOND, 0);
        newCal.set(Calendar.MILLISECOND, 0);
        return (int) Math.round((newCal.getTime().getTime() - oldCal.getTime().getTime()) / (1000.0 * 60 * 60 * 24));
    }

    /**
     * 根据指定时间与当前时间相减 返回相差的天数
     */
    public static int getGapCount(Date source) {
        // Today's midnight comes from formatting the date as yyyy-MM-dd and parsing it back. The
        // result is positive when source lies in the past: yesterday gives 1.
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String toDay = sdf.format(now);
        Date newTime = null;
        try {
            newTime = sdf.parse(toDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar oldCal = Calendar.getInstance();
        oldCal.setTime(source);
        oldCal.set(Calendar.HOUR_OF_DAY, 0);
        oldCal.set(Calendar.MINUTE, 0);
        oldCal.set(Calendar.SECOND, 0);
        oldCal.set(Calendar.MILLISECOND, 0);
        Calendar newCal = Calendar.getInstance();
        newCal.setTime(newTime);
        newCal.set(Calendar.HOUR_OF_DAY, 0);
        newCal.set(Calendar.MINUTE, 0);
        newCal.set(Calendar.SECOND, 0);
        newCal.set(Calendar.MILLISECOND, 0);
        return (int) Math.round((newCal.getTime().getTime() - oldCal.getTime().getTime()) / (1000.0 * 60 * 60 * 24));
    }
}
