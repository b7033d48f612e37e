/*
 * Shows short toasts built from strings, string resources or an error's message, and writes log
 * lines under one shared tag. The success and error variants lead to the same plain short toast as
 * the others.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Short messages to the user, and the app's log.
 */
public class ToastUtils {
    private static final String TAG = "ixdelin";

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int messageId) {
        showToast(context, context.getString(messageId));
    }

    public static void showToast(Context context, Throwable e) {
        // Only the throwable's message is shown; its type and stack trace do not reach the user.
        showToast(context, e.getMessage());
    }

    public static void showSuccess(Context context, int messageId) {
        showToast(context, messageId);
    }

    public static void showError(Context context, Throwable e) {
        showToast(context, e);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
