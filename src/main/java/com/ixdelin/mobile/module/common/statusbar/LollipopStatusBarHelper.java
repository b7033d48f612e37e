/*
 * Turns the status bar transparent and lets content draw beneath it, through window flags and
 * decor view visibility flags.
 */
package com.ixdelin.mobile.module.common.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A transparent status bar over the content; dark icons on it (Android 6 and up) when isBlackSB.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LollipopStatusBarHelper {

    static void setStatusBarStyle(Activity activity, boolean isBlackSB) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds
        // and the translucent flag is off, hence these two flag changes come before it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // Lays the content out under the status bar while keeping the insets stable.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // The light-bar flag exists only from API 23, so on older versions the icons stay light
        // even when isBlackSB is true.
        if (isBlackSB && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
