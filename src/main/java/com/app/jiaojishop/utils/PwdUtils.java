/*
 * Checks password format and turns a password into its MD5 hex digest through EncryptUtils.
 */
package com.app.jiaojishop.utils;

public class PwdUtils {

    /** 6-16 位，必须同时含字母和数字 */
    public static boolean isPasswordValid(String pwd) {
        return pwd != null && pwd.matches("(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{6,16}");
    }

    /** 密码以 md5 发送 */
    public static String parsePwd(String pwd) {
        return EncryptUtils.md5(pwd);
    }
}
