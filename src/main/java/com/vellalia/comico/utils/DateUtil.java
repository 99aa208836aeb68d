/*
 * Builds strings from the current clock or from given values: random lowercase alphanumeric
 * strings, compact digit stamps of the current time, a Chinese hours/minutes/seconds text for a
 * duration, and a yyyyMMdd date from epoch milliseconds. Each formatter is created per call and
 * uses the default locale and time zone.
 */
package com.vellalia.comico.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class DateUtil {

    //获取指定长度的随机字符串
    public static String getRandomStringByLength(int length) {
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        // Each character is drawn independently from 36 symbols; a length of 0 or less gives an
        // empty string.
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    //获取当前日期 yyyy年mm月dd时hh分ss秒
    public static String getCurrTimes() {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
        return df.format(date);
    }

    //获取当前年月日 yyyymmdd
    public static String getTimeForYMD() {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");// 设置日期格式
        return df.format(date);
    }

    //获取当前年月 yyyymm
    public static String getTimeForYM() {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMM");// 设置日期格式
        return df.format(date);
    }

    //获取当前年月日  yyyymmddhhmmssmmm
    public static String getTimestamp(){
        Date date = new Date();
        // Adds milliseconds to the stamp, giving 17 digits.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return df.format(date);
    }

    //将秒数格式化为时分秒文本  例如1小时2分、2分50秒
    public static String getFormatTime(int value) {
        StringBuilder time = new StringBuilder();
        // Thresholds are strict: 3725 gives "1小时2分" with seconds dropped, 170 gives "2分50秒", 120
        // gives "2分", exactly 3600 gives "60分" and exactly 60 gives "60秒".
        if (value > 3600) {
            int hour = value / 3600;
            int minute = value % 3600;
            time.append(hour + "小时");

            if (minute > 60) {
                int min = minute / 60;
                int second = minute % 60;
                time.append(min + "分");

            }

        } else if (value > 60) {
            int min = value / 60;
            int second = value % 60;
            time.append(min + "分");
            if (second > 0) {
                time.append(second + "秒");
            }

        } else {

            time.append(value + "秒");

        }

        return time.toString();
    }

    //将毫秒时间戳转换为年月日 yyyyMMdd
    public static String timeToYMD(long timeMillis) {
        Calendar t = Calendar.getInstance();
        // Takes milliseconds, unlike the seconds-based time methods in ConvertTool.
        t.setTimeInMillis(timeMillis);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");// 设置日期格式
        String ymd = df.format(t.getTime());
        return ymd;
    }
}
