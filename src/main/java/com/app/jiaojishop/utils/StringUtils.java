/*
 * String checks, lenient number parsing that falls back to zero, and masking of names, phones and
 * addresses for display; all three masking methods build their stars with the stars helper.
 */
package com.app.jiaojishop.utils;

import android.text.TextUtils;

public class StringUtils {

    public static boolean checkStrIsNull(String str) {
        return TextUtils.isEmpty(str);
    }

    /** 整数或小数，可带负号 */
    public static boolean isRealNumber(String str) {
        // Digits are needed on both sides of a dot, so ".5" and "5." fail, as do a plus sign and
        // exponents.
        return str != null && str.matches("-?\\d+(\\.\\d+)?");
    }

    // 转换失败返回 0
    public static int parseInt(String str) {
        try {
            // A null str makes trim() throw inside the try, so null also gives 0; parseDouble and
            // parseFloat below behave the same way. A returned 0 cannot be told apart from a real
            // "0".
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double parseDouble(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float parseFloat(String str) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 张三 -> 张* */
    public static String replaceName(String name) {
        if (TextUtils.isEmpty(name)) return name;
        return name.charAt(0) + stars(name.length() - 1);
    }

    /** 13812345678 -> 138****5678 */
    public static String replacePhone(String phone) {
        if (TextUtils.isEmpty(phone)) return phone;
        // Under 7 characters there is no room to show 3 and 4, so everything is masked: "12345"
        // becomes "*****". "13812345678" keeps 3 + 4 around 11 - 7 = 4 stars, and exactly 7
        // characters gets no stars at all.
        if (phone.length() < 7) return stars(phone.length());
        return phone.substring(0, 3) + stars(phone.length() - 7) + phone.substring(phone.length() - 4);
    }

    /** 只保留前一半，后面用 **** 代替 */
    public static String replaceAddress(String address) {
        if (TextUtils.isEmpty(address)) return address;
        // Integer division keeps the first half, rounded down: "abcde" becomes "ab****", and a
        // one-character address becomes just "****".
        return address.substring(0, address.length() / 2) + "****";
    }

    private static String stars(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append('*');
        return sb.toString();
    }
}
