/*
 * Sends status bar styling to a version-specific helper, based on the running API level.
 */
package com.ixdelin.mobile.module.common.statusbar;

import android.app.Activity;
import android.os.Build;

/**
 * Lollipop及以上与KitKat分别处理
 * 系统低于KitKat，则不做任何处理
 */
public class StatusBarHelper
{

    public static void setStatusBarStyle(Activity activity, boolean isBlackSB)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            LollipopStatusBarHelper.setStatusBarStyle(activity, isBlackSB);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // The KitKat path does not receive isBlackSB, so the requested style only takes effect
            // from Lollipop on.
            KitKatStatusBarHelper.setStatusBarStyle(activity);
        }
    }
}
