package com.dalvomex.social;

import android.util.Log;

import com.dalvomex.DalvoMex;
import com.dalvomex.MLLog;

/**
 * The social part's log: MLLog, at the SDK's log level.
 */
public class HermesLog {

	public static boolean isEnable() {
		return DalvoMex.getLogLevel() <= Log.DEBUG;
	}

	public static void d(String tag, String message) {
		MLLog.d(tag, message);
	}

	public static void e(String tag, Throwable throwable) {
		MLLog.e(tag, String.valueOf(throwable.getMessage()), throwable);
	}
}
