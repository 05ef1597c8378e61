/*
 * UI helpers: one shared loading dialog, string and dp lookups through the application context,
 * and display formatting for dates, order numbers and bank card numbers.
 */
package com.app.jiaojishop.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.app.jiaojishop.JjShopApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UIUtils {

    // 全局唯一的加载框
    private static ProgressDialog pDialog;

    public static void showPdialog(Context context) {
        // Closing the old one first means a second call can't leave an earlier dialog on screen
        // with nothing pointing to it.
        dismissPdialog();
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("加载中...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    /** 没有显示时什么也不做 */
    public static void dismissPdialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so one closed some other way is released
        // as well.
        pDialog = null;
    }

    public static String getString(int resId) {
        return JjShopApplication.getContext().getString(resId);
    }

    public static int dip2px(int dp) {
        float density = JjShopApplication.getContext().getResources().getDisplayMetrics().density;
        // The 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5 = 5, and 10dp gives
        // 15.5, which becomes 15.
        return (int) (dp * density + 0.5f);
    }

    public static View inflate(Context context, int layoutId) {
        return View.inflate(context, layoutId, null);
    }

    /** 日期 yyyy-MM-dd，用作查询参数 */
    public static String getTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** 订单当日流水号，如 "#12"；没有时返回 "" */
    public static String getOrderDailyIndex(String dailyIndex) {
        return TextUtils.isEmpty(dailyIndex) ? "" : "#" + dailyIndex;
    }

    /** 银行卡号只显示后四位 */
    public static String cardHide(String cardNo) {
        if (cardNo == null || cardNo.length() <= 4) return cardNo;
        // Always shows three masked groups, whatever the length: "1234567890123456" becomes "****
        // **** **** 3456". Null and anything of 4 characters or fewer comes back unchanged.
        return "**** **** **** " + cardNo.substring(cardNo.length() - 4);
    }
}
