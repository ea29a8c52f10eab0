/*
 * Formats and parses times as text in two patterns: a date alone, and a date with hours and
 * minutes. Server values arrive as strings of unix seconds and go through fromSeconds. Local
 * values come from the current time or a given Date. Each call builds its own SimpleDateFormat in
 * the device's default time zone, so no formatter instance is shared between calls.
 */
package com.oblania.lzEducationApp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化。服务器时间为字符串形式的 unix 秒数；客户端选择的日期为 yyyy-MM-dd。
 */
public class TimeRender {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * unix 秒数转换为日期；不是数字时原样返回
     */
    private static String fromSeconds(String seconds, String pattern) {
        if (TextUtil.isEmpty(seconds)) {
            // Null or blank input yields an empty string rather than an error.
            return "";
        }
        try {
            long s = Long.parseLong(seconds.trim());
            // Seconds are multiplied by 1000 because Date takes milliseconds.
            return format(pattern, new Date(s * 1000L));
        } catch (NumberFormatException e) {
            // Non-numeric input such as "abc" is returned unchanged, so callers may get raw text
            // back.
            return seconds;
        }
    }

    /**
     * unix 秒数 -> yyyy-MM-dd HH:mm
     */
    public static String getStrTime(String seconds) {
        return fromSeconds(seconds, DATE_TIME);
    }

    /**
     * unix 秒数 -> yyyy-MM-dd
     */
    public static String getStrTime3(String seconds) {
        return fromSeconds(seconds, DATE);
    }

    /**
     * 日期 -> yyyy-MM-dd
     */
    public static String dateToStr1(Date date) {
        return format(DATE, date);
    }

    /**
     * yyyy-MM-dd -> 当天 0 点的毫秒数；无法解析时返回 0
     */
    public static long getTime4(String date) {
        if (TextUtil.isEmpty(date)) {
            return 0;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE, Locale.CHINA);
            // Strict parsing rejects out-of-range fields, such as a month of 13, instead of
            // rolling them into the next year.
            sdf.setLenient(false);
            // The result is midnight of that day in the default time zone, and text after the date
            // part is not checked.
            return sdf.parse(date.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 今天，yyyy-MM-dd
     */
    public static String getFullDateStr1() {
        return format(DATE, new Date());
    }

    /**
     * 当前时间，yyyy-MM-dd HH:mm
     */
    public static String getFullDateString3() {
        return format(DATE_TIME, new Date());
    }
}
