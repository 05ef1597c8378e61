/*
 * Formats millisecond times and the current time, and compares date strings. Each call creates its
 * own SimpleDateFormat with the China locale and the device's default time zone, and a parse
 * failure gives a fixed fallback value instead of an exception.
 */
package com.app.jiaojishop.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** 毫秒时间 -> yyyy-MM-dd HH:mm:ss */
    public static String getStringDate(long time) {
        return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date(time));
    }

    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** 下单时间 addDate 到 now 不足 hours 小时返回 true（两者都是 yyyy-MM-dd HH:mm:ss）；读不出时返回 false */
    public static boolean judgmentDate(String addDate, String now, int hours) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.CHINA);
            long diff = format.parse(now).getTime() - format.parse(addDate).getTime();
            // The L suffix makes the product a long, so a large hours value cannot overflow int; 2
            // hours is 7200000 ms, so an order placed 1h59m before now gives true. If now comes
            // before addDate, the difference is negative and the result is also true.
            return diff < hours * 3600000L;
        } catch (Exception e) {
            return false;
        }
    }

    /** date1 晚于 date2 返回 1，早于返回 -1，相同或读不出返回 0 */
    public static int compareDate(String date1, String date2, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            // signum limits the result to -1, 0 or 1.
            return Integer.signum(format.parse(date1).compareTo(format.parse(date2)));
        } catch (Exception e) {
            return 0;
        }
    }
}
