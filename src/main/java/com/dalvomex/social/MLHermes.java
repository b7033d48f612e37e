package com.dalvomex.social;

import android.os.Handler;
import android.os.Looper;

import com.dalvomex.DalvoMex;

/**
 * The social part of the SDK: its managers, on the SDK's server, with results on the main thread.
 */
public class MLHermes {
	private static final long CONNECT_TIMEOUT = 15000;

	private static ShuoShuoManager shuoShuoManager;
	private static String serverUrl;

	// made anew when the SDK was started on another server
	public static synchronized ShuoShuoManager getShuoShuoManager() {
		if (shuoShuoManager == null || !DalvoMex.getServerUrl().equals(serverUrl)) {
			serverUrl = DalvoMex.getServerUrl();
			shuoShuoManager = new ShuoShuoManager(DalvoMex.getServerUrl(), new Handler(Looper.getMainLooper()),
					DalvoMex.backgroundExecutor, CONNECT_TIMEOUT);
		}
		return shuoShuoManager;
	}
}
