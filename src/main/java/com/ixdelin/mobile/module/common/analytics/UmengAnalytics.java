/*
 * Starts Umeng analytics and forwards activity resume and pause to it. Every entry point first
 * checks the app key resource, so when that string is empty no call reaches the SDK.
 */
package com.ixdelin.mobile.module.common.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UmengAnalytics {

    /**
     * Read from resources on first use and then cached for the life of the process.
     */
    private static String appKey;

    private static boolean hasAppKey(Context context) {
        if (appKey == null) {
            appKey = context.getString(com.ixdelin.mobile.module.common.R.string.umeng_android_app_key);
        }
        return !TextUtils.isEmpty(appKey);
    }

    public static void init(Context context) {
        if (hasAppKey(context)) {
            // A non-empty channel resource takes precedence; otherwise the channel comes from
            // NetworkUtils.
            String channel = context.getString(com.ixdelin.mobile.module.common.R.string.umeng_android_app_channel);
            if (TextUtils.isEmpty(channel)) {
                channel = NetworkUtils.getChannel(context);
            }
            UMConfigure.init(context, appKey, channel, 1, null);
            // The SDK is set not to capture crashes, a session continues across a background gap
            // of up to 30 000 ms, and page tracking is manual.
            MobclickAgent.setCatchUncaughtExceptions(false);
            MobclickAgent.setSessionContinueMillis(30*1000L);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        }
    }

    public static void onResume(Context context) {
        if (hasAppKey(context)) {
            MobclickAgent.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (hasAppKey(context)) {
            MobclickAgent.onPause(context);
        }
    }
}
