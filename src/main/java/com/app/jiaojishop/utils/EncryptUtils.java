/*
 * Produces lowercase hex MD5 digests of UTF-8 text, and request signatures: genKey joins the
 * sorted parameters and the time into one string and passes it to md5.
 */
package com.app.jiaojishop.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class EncryptUtils {

    /** 32 位小写十六进制 md5 */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            // A signum of 1 makes the digest an unsigned number, and %032x puts back leading zeros
            // that the number would drop, so the result is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** 请求签名：md5("k1=v1&k2=v2&...&now=服务器时间")，参数按名称排序 */
    public static String genKey(long now, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts by key, so the signature does not depend on map order; {b=2, a=1} with
        // now=5 becomes "a=1&b=2&now=5".
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("now=").append(now);
        return md5(sb.toString());
    }
}
