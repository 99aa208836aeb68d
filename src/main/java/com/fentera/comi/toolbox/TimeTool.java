/*
 * Date and time helpers over Unix timestamps, using the device's default time zone through
 * Calendar. checkTimeUnit normalises values that may be in seconds or milliseconds. formatDate and
 * formatTime build on it before filling the date_format and time_format string resources. Both
 * read APP_CONTEXT, copied once from ToolBox.APP_CONTEXT when the class loads, and return an empty
 * string while it is null.
 */
package com.fentera.comi.toolbox;

import android.content.Context;

import com.fentera.tools.R;

import java.util.Calendar;
import java.util.Date;

public class TimeTool {
    private static Context APP_CONTEXT = ToolBox.APP_CONTEXT;

    /**
     * 传入两个时间戳——毫秒级unix时间戳，计算他们相差多少天
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 返回天数差
     */
    public static int daysBetweenTime(long startTime, long endTime){
        // Integer division truncates toward zero: 129600000 ms (1.5 days) gives 1, and the same
        // span with end before start gives -1.
        return (int)(((endTime - startTime) / 1000) / (24 * 60 * 60));
    }

    /**
     * Local midnight of the current day in the default time zone, in milliseconds.
     */
    public static long getTodayZeroUnixTime(){
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        return today.getTimeInMillis();
    }

    /**
     * 检查时间戳的时间单位——秒级还是毫秒级，并返回秒位单位的时间
     * @param timestamp 传入的数字时间戳
     * @return 返回以秒为单位的数字时间戳
     */
    public static long checkTimeUnit(long timestamp){
        //负数按0处理
        if(timestamp < 0){
            timestamp = 0;
        }
        //超过10000000000则视为毫秒级
        if(timestamp > 10000000000L){
            // Example: 1700000000000 becomes 1700000000, while 1700000000 passes unchanged; any
            // value up to 10^10 is taken as seconds.
            timestamp = timestamp/1000;
        }
        return timestamp;
    }

    /**
     * 判别两个时间是否属于同一天
     * @param dateTimestamp 数字时间戳
     * @return 是否同一天
     */
    public static boolean isSameDay(long dateTimestamp, long timestamp2){
        // Both arguments are milliseconds, because Date takes milliseconds, and they are compared
        // in local time.
        Calendar dateTime = Calendar.getInstance();
        dateTime.setTime(new Date(dateTimestamp));
        Calendar dateTime2 = Calendar.getInstance();
        dateTime2.setTime(new Date(timestamp2));

        if (dateTime.get(Calendar.YEAR) != dateTime2.get(Calendar.YEAR) ||
                dateTime.get(Calendar.MONTH) != dateTime2.get(Calendar.MONTH) ||
                dateTime.get(Calendar.DAY_OF_MONTH) != dateTime2.get(Calendar.DAY_OF_MONTH)) {
            // 如果年，月，日不相等则不是同一天
            return false;
        }
        return true;
    }

    /**
     * 获得当前是星期几，周一为1
     */
    public static int getDayOfWeek(){
        Calendar dateTime = Calendar.getInstance();
        int dayOfWeek = dateTime.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday as 1; this remaps to Monday 1 through Sunday 7.
        switch (dayOfWeek){
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            case Calendar.SUNDAY:
                return 7;
            // Reached only for a value outside Calendar's seven day constants.
            default:
                return 0;
        }
    }

    /**
     * 传入数字时间戳——支持秒或者毫秒，然后按date_format格式化日期
     * @param timestamp 数字时间戳
     * @return 格式化好的日期
     */
    public static String formatDate(long timestamp){
        String formatedDate = "";
        if(APP_CONTEXT != null) {
            if(timestamp > 0) {
                // checkTimeUnit yields seconds, so the value is scaled back to milliseconds for
                // Date.
                long timeInMillis = checkTimeUnit(timestamp) * 1000;
                Calendar dateTime = Calendar.getInstance();
                dateTime.setTime(new Date(timeInMillis));
                // Calendar.MONTH is zero-based, hence the +1; the format string receives year,
                // month and day as ints.
                formatedDate = String.format(APP_CONTEXT.getString(R.string
                                                                           .date_format), dateTime.get(Calendar
                                                                                                               .YEAR), dateTime.get(Calendar
                                                                                                                                            .MONTH) + 1, dateTime.get(Calendar
                                                                                                                                                                              .DAY_OF_MONTH));
            }
        }
        return formatedDate;
    }

    /**
     * Treats the timestamp as a duration and formats it as zero-padded minutes and seconds. There
     * is no hour field, so 3700 gives "61" and "40". A value of 0 or less gives an empty string.
     */
    public static String formatTime(long timestamp){
        String formatedTime = "";
        if(APP_CONTEXT != null) {
            if(timestamp > 0) {
                long timeInSecond = checkTimeUnit(timestamp);
                // Example: 125 gives seconds 5 and minutes 2, padded to "05" and "02".
                long seconds = timeInSecond % 60;

                long minutes = timeInSecond / 60;
                String sSeconds = String.valueOf(seconds);
                String sMinutes = String.valueOf(minutes);
                if(seconds <= 9){
                    sSeconds = "0" + sSeconds;
                }
                if(minutes <= 9){
                    sMinutes = "0" + sMinutes;
                }

                formatedTime = String.format(APP_CONTEXT.getString(R.string
                                                                           .time_format), sMinutes, sSeconds);
            }
        }
        return formatedTime;
    }
}
