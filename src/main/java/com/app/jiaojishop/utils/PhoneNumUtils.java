/*
 * Checks for an 11-digit mobile number and splits one into 3-4-4 groups for display.
 */
package com.app.jiaojishop.utils;

public class PhoneNumUtils {

    /** 11 位手机号，1 开头，第二位 3-9 */
    public static boolean isMobile(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** 13812345678 -> 138 1234 5678，其它原样返回 */
    public static String getFormatPhone(String phone) {
        // Null or any length other than 11 comes back unchanged instead of throwing.
        if (phone == null || phone.length() != 11) return phone;
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }
}
