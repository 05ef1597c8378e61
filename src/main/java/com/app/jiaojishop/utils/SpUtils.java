/*
 * Wraps one private SharedPreferences file named "config" with typed get and put helpers, and
 * stores whole Serializable objects in it as Base64 text. Each call looks the file up again
 * through JjShopApplication's context instead of keeping a reference. Every write uses apply(),
 * which changes the in-memory values at once and writes to disk in the background, so a read right
 * after a put sees the new value.
 */
package com.app.jiaojishop.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.app.jiaojishop.JjShopApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

/** 设置与登录信息，保存在一个 SharedPreferences 文件中 */
public class SpUtils {

    private static SharedPreferences sp() {
        return JjShopApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    /** 没有时返回 null；返回副本，可修改后再 putStringSet */
    public static Set<String> getStringSet(String key) {
        Set<String> set = sp().getStringSet(key, null);
        // The set that SharedPreferences returns must not be modified, so a copy is handed out
        // that the caller can change and write back.
        return set == null ? null : new HashSet<>(set);
    }

    public static void putStringSet(String key, Set<String> value) {
        sp().edit().putStringSet(key, value).apply();
    }

    /** 保存一个 Serializable 对象（Java 序列化后 Base64） */
    public static void putBean(String key, Object bean) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(bean);
            // Closing flushes the stream's buffered data; without it toByteArray could miss the
            // end of the object.
            oos.close();
            // NO_WRAP keeps the text on one line, and getBean decodes with the same flag. Any
            // failure is only printed, so nothing is written and an older value under the key
            // stays.
            putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 没有或读不出时返回 null */
    public static Object getBean(String key) {
        String value = getString(key, null);
        if (value == null) return null;
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            Object bean = ois.readObject();
            ois.close();
            return bean;
        } catch (Exception e) {
            // Bad Base64, a class that no longer matches, or any other read error yields null, the
            // same as a missing key.
            return null;
        }
    }
}
