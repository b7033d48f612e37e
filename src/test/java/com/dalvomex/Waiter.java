package com.dalvomex;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until a condition holds (work done on background threads posts back to it).
 */
public final class Waiter {
    private Waiter() {
    }

    /**
     * Idles the main looper, then checks the condition, for up to 20 seconds. Callbacks posted to
     * that looper therefore run before each check. It fails the test when time runs out.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Sleeps briefly so background threads can post their results between polls.
            Thread.sleep(1);
        }
        fail("condition not met in time");
    }
}
