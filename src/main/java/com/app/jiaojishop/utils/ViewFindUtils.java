/*
 * Finds a child view by id and returns it as whatever View subtype the caller assigns it to; a
 * wrong type fails with ClassCastException at the call site.
 */
package com.app.jiaojishop.utils;

import android.view.View;

public class ViewFindUtils {

    public static <T extends View> T find(View view, int id) {
        return view.findViewById(id);
    }
}
