/*
 * Keeps the app's context, id, key, server address and log level in static fields, and starts the
 * marketing part during initialize. initialize must run before the other members, because
 * restRequest and getFileHandle read the stored values. All of this state is process-wide, so a
 * second initialize call replaces the earlier values.
 */
package com.dalvomex;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.dalvomex.sdk.InAppMessageHandler;
import com.dalvomex.utils.FileHandle;
import com.dalvomex.utils.FileHandles;
import com.dalvomex.utils.HttpHandle;
import com.dalvomex.utils.Source;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's start: keeps what the app gives it and what the SDK's parts share.
 */
public final class DalvoMex {
    /**
     * A cached pool starts threads as tasks need them and reuses idle ones, so it has no fixed
     * size.
     */
    public static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();

    private static Context applicationContext;
    private static String appId;
    private static String appKey;
    private static String serverUrl;
    private static int logLevel = Log.ERROR;

    private DalvoMex() {
    }

    public static void initialize(Context context, String appId, String appKey, String serverUrl) {
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held for the life of the process.
        DalvoMex.applicationContext = context.getApplicationContext();
        DalvoMex.appId = appId;
        DalvoMex.appKey = appKey;
        DalvoMex.serverUrl = serverUrl;

        // The handler is bound to the main looper, so anything it runs happens on the UI thread.
        MLMarketing.messageHandler = new InAppMessageHandler(Looper.getMainLooper());
        MLMarketing.init(applicationContext);
        MLMarketing.triggerSessionStart();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int logLevel) {
        DalvoMex.logLevel = logLevel;
    }

    /**
     * A request to the SDK's REST service, carrying the app's id and key.
     */
    public static HttpHandle restRequest(String path) {
        // Joins serverUrl and path exactly as given, with no slash added: "api" plus "/users"
        // gives "api/users".
        return Source.fromURL(serverUrl + path)
                .appendHeader("X-ML-AppId", appId)
                .appendHeader("X-ML-APIKey", appKey);
    }

    /**
     * A folder of the SDK's under the app's files dir.
     */
    public static FileHandle getFileHandle(String name) {
        File folder = new File(applicationContext.getFilesDir(), name);
        // mkdirs also creates missing parent folders and leaves an existing folder as it is.
        folder.mkdirs();
        return FileHandles.absolute(folder);
    }
}
