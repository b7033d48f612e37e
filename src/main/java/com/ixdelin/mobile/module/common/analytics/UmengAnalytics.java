package com.ixdelin.mobile.module.common.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.g.a.c_2;
import com.ixdelin.mobile.module.common.util.NetworkUtils;

public class UmengAnalytics {

    private static String appKey;

    private static boolean hasAppKey(Context context) {
        if (appKey == null) {
            appKey = context.getString(com.ixdelin.mobile.module.common.R.string.umeng_android_app_key);
        }
        return !TextUtils.isEmpty(appKey);
    }

    public static void init(Context context) {
        if (hasAppKey(context)) {
            String channel = context.getString(com.ixdelin.mobile.module.common.R.string.umeng_android_app_channel);
            if (TextUtils.isEmpty(channel)) {
                channel = NetworkUtils.getChannel(context);
            }
            com.g.b.a_2.a(context, appKey, channel, 1, null);
            c_2.a(false);
            c_2.a(30*1000L);
            c_2.a(c_2.a_2.MANUAL);
        }
    }

    public static void onResume(Context context) {
        if (hasAppKey(context)) {
            c_2.b(context);
        }
    }

    public static void onPause(Context context) {
        if (hasAppKey(context)) {
            c_2.a(context);
        }
    }
}
