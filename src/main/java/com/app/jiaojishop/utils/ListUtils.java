/*
 * Treats a null collection and one with no elements alike, as empty.
 */
package com.app.jiaojishop.utils;

import java.util.Collection;

public class ListUtils {

    /** null 也算空 */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
