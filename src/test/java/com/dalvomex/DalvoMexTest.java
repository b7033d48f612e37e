/*
 * Robolectric tests of DalvoMex startup and MLLog: initialize keeps the app, id, key and server
 * URL and creates folders under the app's files directory, while MLLog filters by the level set on
 * DalvoMex, appends throwables to the message and sends output through a replaceable wrapper
 * chain.
 */
package com.dalvomex;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DalvoMexTest {

    @After
    public void tearDown() {
        // The log wrapper and level are static, so each test's changes are undone here by putting
        // back a decorator over a console node and the ERROR level.
        MLLog.setWrapper(new LogNodeDecorator(new ConsoleLogNode()));
        DalvoMex.setLogLevel(Log.ERROR);
    }

    @Test
    public void startKeepsWhatTheAppGivesAndServesItsFolders() {
        Application app = RuntimeEnvironment.getApplication();
        DalvoMex.initialize(app, "app-1", "key-1", "http://127.0.0.1:8480");

        assertEquals(app, DalvoMex.getApplicationContext());
        assertEquals("app-1", DalvoMex.getAppId());
        assertEquals("key-1", DalvoMex.getAppKey());
        assertEquals("http://127.0.0.1:8480", DalvoMex.getServerUrl());
        // getFileHandle("files") resolves to filesDir/files, and the test requires that folder to
        // exist on disk afterwards.
        File folder = DalvoMex.getFileHandle("files").file();
        assertEquals(new File(app.getFilesDir(), "files"), folder);
        assertTrue(folder.isDirectory());
    }

    @Test
    public void logPrintsOnlyAtOrAboveTheLevelAndThroughTheChain() {
        DalvoMex.initialize(RuntimeEnvironment.getApplication(), "a", "k", "http://127.0.0.1");
        DalvoMex.setLogLevel(Log.INFO);
        // Drops entries logged during initialize so that only the three calls below are counted.
        ShadowLog.clear();

        // At INFO the debug line is dropped while warn and error print; the error's message
        // becomes "failed", a newline, then text of the throwable containing "boom".
        MLLog.d("T", "hidden");
        MLLog.w("T", "shown");
        MLLog.e("T", "failed", new IllegalStateException("boom"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("shown", logs.get(0).msg);
        assertTrue(logs.get(1).msg.startsWith("failed\n"));
        assertTrue(logs.get(1).msg.contains("boom"));

        final List<String> seen = new ArrayList<String>();
        final Thread test = Thread.currentThread();
        // The override records lines itself and does not call super, so the null next node is not
        // used here.
        MLLog.setWrapper(new LogNodeDecorator(null) {
            @Override
            public void println(int priority, String tag, String msg, Throwable tr) {
                if (Thread.currentThread() == test) { // not the start's campaign fetch, which logs from its own thread
                    seen.add(priority + " " + tag + " " + msg);
                }
            }
        });
        // The debug call stays below INFO even through the wrapper; the one-argument i logs under
        // the tag "ML[MLLog]".
        MLLog.d("T", "values", 1, "two");
        MLLog.i("info");
        assertEquals(1, seen.size());
        assertEquals(Log.INFO + " ML[MLLog] info", seen.get(0));

        // t shows its text as a short toast.
        MLLog.t("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
