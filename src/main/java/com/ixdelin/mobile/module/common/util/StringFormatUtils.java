package com.ixdelin.mobile.module.common.util;

import android.content.Context;

/**
 * Texts from string resources with format arguments.
 */
public class StringFormatUtils {
    public static String format(Context context, int resId, Object... args) {
        return String.format(context.getString(resId), args);
    }
}
