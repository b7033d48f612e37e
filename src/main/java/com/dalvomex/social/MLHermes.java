package com.dalvomex.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalvomex.DalvoMex;
import com.dalvomex.social.thirdparty.platform.Platform;

import java.util.Locale;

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

	/**
	 * The app's id and secret on a platform, from the string resources wechat_app_id, wechat_app_secret,
	 * weibo_app_id ... (a missing one is null).
	 */
	public static Platform getPlatform(Platform.Type type) {
		String prefix = type.name().toLowerCase(Locale.ENGLISH);
		return new Platform(type, string(prefix + "_app_id"), string(prefix + "_app_secret"));
	}

	private static String string(String name) {
		Context context = DalvoMex.getApplicationContext();
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? null : context.getString(id);
	}
}
