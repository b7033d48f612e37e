package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Umeng analytics (a service this project cannot have): it sends nothing and only logs each
 * call under the tag "Umeng".
 */
public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    /**
     * Nothing is installed here, whereas Umeng, when enabled, records uncaught exceptions.
     */
    public static void setCatchUncaughtExceptions(boolean enable) {
        Log.i("Umeng", "setCatchUncaughtExceptions " + enable);
    }

    public static void setSessionContinueMillis(long millis) {
        Log.i("Umeng", "setSessionContinueMillis " + millis);
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i("Umeng", "setPageCollectionMode " + mode);
    }

    public static void onResume(Context context) {
        Log.i("Umeng", "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i("Umeng", "onPause " + context.getClass().getName());
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> args) {
        Log.i("Umeng", "onEventObject " + eventId + " " + args);
    }
}
