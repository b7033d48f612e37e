/*
 * Static logging front end: each level method first checks isLoggable, which compares the Android
 * Log level against DalvoMex.getLogLevel(), and only then hands the tag, text and optional
 * Throwable to the current LogNodeDecorator. The one-argument forms log under the tag "ML[MLLog]".
 * t() bypasses the level check entirely and shows a short Toast instead.
 */
package com.dalvomex;

import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;

public final class MLLog {
    
    public static boolean enabled = false;

    /**
     * Default sink until setWrapper replaces it; every println below goes through whichever
     * decorator was set last.
     */
    private static LogNodeDecorator logWrapper = new LogNodeDecorator(
            new ConsoleLogNode());

    public static void setWrapper(LogNodeDecorator wrapper) {
        MLLog.logWrapper = wrapper;
    }

    /**
     * Android levels rise from VERBOSE (2) through DEBUG (3), INFO (4) and WARN (5) to ERROR (6),
     * so with a configured level of INFO, d() and v() return early while i(), w() and e() pass
     * through.
     */
    static boolean isLoggable(int level, String tag) {
        return level >= DalvoMex.getLogLevel();
    }

    /**
     * Needs DalvoMex's application context to be available, and like any Toast it must be shown
     * from a thread with a Looper.
     */
    public static void t(String s) {
        Toast.makeText(DalvoMex.getApplicationContext(), s, Toast.LENGTH_SHORT)
                .show();
    }

    public static void d(String s) {
        if (!isLoggable(Log.DEBUG, "ML[MLLog]")) {
            return;
        }
        d("ML[MLLog]", s);
    }

    public static void d(String tag, String s) {
        if (!isLoggable(Log.DEBUG, tag)) {
            return;
        }
        logWrapper.println(Log.DEBUG, tag, s, null);
    }

    public static void d(String tag, String s, Object... objects) {
        if (!isLoggable(Log.DEBUG, tag)) {
            return;
        }
        // The varargs are appended after the text, e.g. d("T", "load", 3, "a") logs "load ~ [3,
        // a]"; the string is only built after the level check has passed.
        s = s + " ~ " + Arrays.toString(objects);
        logWrapper.println(Log.DEBUG, tag, s, null);
    }
    
    public static void e(String s) {
        if (!isLoggable(Log.ERROR, "ML[MLLog]")) {
            return;
        }
        e("ML[MLLog]", s);
    }

    public static void e(String tag, String s) {
        if (!isLoggable(Log.ERROR, tag)) {
            return;
        }
        logWrapper.println(Log.ERROR, tag, s, null);
    }
    
    public static void e(String s, Throwable t){
        e("ML[MLLog]", s, t);
    }

    public static void e(String tag, String s, Throwable t) {
        if (!isLoggable(Log.ERROR, tag)) {
            return;
        }
        logWrapper.println(Log.ERROR, tag, s, t);
    }

    public static void i(String s) {
        if (!isLoggable(Log.INFO, "ML[MLLog]")) {
            return;
        }
        i("ML[MLLog]", s);
    }

    public static void i(String tag, String s) {
        if (!isLoggable(Log.INFO, tag)) {
            return;
        }
        logWrapper.println(Log.INFO, tag, s, null);
    }

    public static void v(String s) {
        if (!isLoggable(Log.VERBOSE, "ML[MLLog]")) {
            return;
        }
        v("ML[MLLog]", s);
    }

    public static void v(String tag, String s) {
        if (!isLoggable(Log.VERBOSE, tag)) {
            return;
        }
        logWrapper.println(Log.VERBOSE, tag, s, null);
    }
    
    public static void w(String s){
        if (!isLoggable(Log.WARN, "ML[MLLog]")) {
            return;
        }
        w("ML[MLLog]", s);
    }
    
    public static void w(String tag, String s){
        if (!isLoggable(Log.WARN, tag)) {
            return;
        }
        logWrapper.println(Log.WARN, tag, s, null);
    }
}
