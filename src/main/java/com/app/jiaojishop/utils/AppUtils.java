/*
 * Static helpers for the app version, device identity, today's date as a number and a two-second
 * tap throttle. The throttle keeps its last timestamp in a static field shared by every caller.
 */
package com.app.jiaojishop.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.Calendar;

public class AppUtils {

    /**
     * Boot-relative time of the last isFastClick call; 0 means no call yet, so the first call
     * never counts as fast.
     */
    private static long lastClickTime;

    private static PackageInfo packageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * Returns 0 if the package lookup throws; getVerName falls back to an empty string the same
     * way.
     */
    public static int getVerCode(Context context) {
        try {
            return packageInfo(context).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVerName(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** 距上次调用不到 2 秒返回 true；每次调用都记下时间 */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime ignores wall-clock changes, so the 2000 ms window is measured on a
        // steady clock. Because the time is stored on every call, taps kept under 2 s apart keep
        // returning true.
        boolean fast = lastClickTime != 0 && now - lastClickTime < 2000;
        lastClickTime = now;
        return fast;
    }

    /** 当天日期，如 20240105 */
    public static int getCalendarDay() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; year, month and day are packed as four, two
        // and two decimal digits.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }
}
