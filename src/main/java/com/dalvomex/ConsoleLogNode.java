package com.dalvomex;

import android.util.Log;

/**
 * The end of the log chain: writes to android.util.Log.
 */
public class ConsoleLogNode implements LogNode {

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        String message = msg == null ? "" : msg;
        if (tr != null) {
            message = message + "\n" + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, message);
    }
}
