/*
 * Checks assorted Android helpers under Robolectric. A Volley queue from Volleys is run against a
 * local JDK HttpServer, and the notification manager's icons, intents and extras are inspected
 * through shadows. Resource lookup by name, named preferences, the installation id and
 * NotNullContentValues are checked as well. Only the Volley test starts a thread and a server, and
 * it stops both in a finally block.
 */
package com.dalvomex.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.dalvomex.DalvoMex;
import com.dalvomex.external.volley.toolbox.NoCache;
import com.dalvomex.external.volley.toolbox.StringRequest;
import com.dalvomex.internal.database.NotNullContentValues;
import com.dalvomex.zxd.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {

    @Test
    public void volleyQueueDeliversStringsInTheAnswersCharset() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body is GBK-encoded and the Content-Type names GBK, so the string request must
        // decode with the declared charset to get the same characters back.
        server.createContext("/text", exchange -> {
            byte[] body = "中文".getBytes("GBK");
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=GBK");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        HandlerThread thread = new HandlerThread("volley");
        thread.start();
        try {
            // The queue is given a Handler on its own thread, and the latch lets the test wait up
            // to 10 seconds for either callback.
            RequestQueue queue = Volleys.newRequestQueue(RuntimeEnvironment.getApplication(), new Handler(thread.getLooper()));
            final String[] result = new String[1];
            final CountDownLatch latch = new CountDownLatch(1);
            queue.add(new StringRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/text", response -> {
                result[0] = response;
                latch.countDown();
            }, error -> latch.countDown()));
            assertTrue(latch.await(10, TimeUnit.SECONDS));
            assertEquals("中文", result[0]);
            queue.stop();
        } finally {
            thread.quit();
            server.stop(0);
        }

        // NoCache keeps nothing: get after put returns null.
        NoCache cache = new NoCache();
        cache.put("k", new Cache.Entry());
        assertNull(cache.get("k"));
    }

    @Test
    public void notificationsTargetTheirActivityOrUriAndFallBackToTheAppIcon() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putString("id", "42");
        // Icon 0 falls back to the launcher icon. The notification auto-cancels, shows the long
        // text as its big text, and its content intent opens the given activity with the extras.
        Notification notification = MLNotificationManager.getInstance()
                .createNotification(app, Activity.class, "Title", "Long text", 0, extras);
        assertEquals(R.mipmap.ic_launcher, notification.icon);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("Long text", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Activity.class.getName(), target.getComponent().getClassName());
        assertEquals("42", target.getStringExtra("id"));

        // With a Uri instead of an activity class, the posted notification's intent is ACTION_VIEW
        // on that Uri.
        MLNotificationManager.getInstance().showNotification(app, Uri.parse("zxd://post/1"), "T", "D",
                R.mipmap.ic_launcher, null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        Intent view = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("zxd://post/1"), view.getData());
    }

    @Test
    public void olderNotificationsKeepTheirExtras() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle first = new Bundle();
        first.putString("id", "1");
        // After a second notification for the same activity is built, the first saved intent must
        // still carry id 1, so building one must not overwrite an earlier intent's extras.
        Notification older = MLNotificationManager.getInstance().createNotification(app, Activity.class, "T", "D", 0, first);
        Bundle second = new Bundle();
        second.putString("id", "2");
        MLNotificationManager.getInstance().createNotification(app, Activity.class, "T", "D", 0, second);
        assertEquals("1", shadowOf(older.contentIntent).getSavedIntent().getStringExtra("id"));
    }

    @Test
    public void resourcesPreferencesAndInstallationIdPersist() {
        Application app = RuntimeEnvironment.getApplication();
        DalvoMex.initialize(app, "a", "k", "http://127.0.0.1");
        assertEquals("Program", ResourcesUtils.str("app_name"));
        assertEquals(R.drawable.btn_frame_gray_corner, app.getResources().getIdentifier("btn_frame_gray_corner", "drawable", app.getPackageName()));
        assertNotNull(ResourcesUtils.drawable("btn_frame_gray_corner"));
        // An unknown resource name resolves to 0 instead of throwing.
        assertEquals(0, ResourcesUtils.id("no_such_resource"));

        // All keys live in the preferences named p: remove drops only a, and clear drops
        // everything, so n falls back to the default -1.
        PreferencesUtils.putMap(app, "p", Collections.singletonMap("a", "1"));
        PreferencesUtils.putInt(app, "p", "n", 3);
        assertEquals("1", PreferencesUtils.getString(app, "p", "a", null));
        PreferencesUtils.remove(app, "p", "a");
        assertNull(PreferencesUtils.getString(app, "p", "a", null));
        PreferencesUtils.clear(app, "p");
        assertEquals(-1, PreferencesUtils.getInt(app, "p", "n", -1));

        String id = Installation.id(app);
        // The id is 36 characters long, and a second call returns the same value, so it persists
        // between calls.
        assertEquals(36, id.length());
        assertEquals(id, Installation.id(app));

        // The empty string and the null are skipped, so only count is stored.
        NotNullContentValues values = new NotNullContentValues();
        values.putStringIfNotNull("empty", "");
        values.putLongIfNotNull("none", null);
        values.putIntIfNotNull("count", 2);
        assertEquals(1, values.getValues().size());
        assertFalse(values.getValues().containsKey("empty"));
    }
}
