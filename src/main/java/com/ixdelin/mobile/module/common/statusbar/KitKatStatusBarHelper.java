package com.ixdelin.mobile.module.common.statusbar;

import android.app.Activity;
import android.view.WindowManager;

/**
 * A translucent status bar over the content.
 */
class KitKatStatusBarHelper {

    static void setStatusBarStyle(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
