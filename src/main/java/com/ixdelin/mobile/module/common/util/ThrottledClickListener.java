package com.ixdelin.mobile.module.common.util;

import android.view.View;

/**
 * Throttled click listener to prevent duplicate click events (700ms window).
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    /**
     * Static, so one 700 ms window is shared by every instance: a click on any throttled view
     * blocks all the others.
     */
    private static long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Only a handled click restarts the window. With clicks at 1000, 1500 and 1700 ms, the
        // first and third run.
        if (now - lastClickTime >= 700) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View view);
}
