/*
 * Hands shared data to the circle module through an implicit intent whose URI scheme is the app's
 * own id, and shows a toast when nothing handles it.
 */
package com.ixdelin.mobile.module.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ixdelin.mobile.module.common.R;

public class CircleShareUtils {

    /** Opens the circle module's share screen with the shared item ({"title", "type", "id", "cover"}). */
    public static void shareToCircle(Activity activity, String shareData) {
        Intent intent = new Intent("ixdelin.action.goto")
                .setData(Uri.parse(activity.getString(R.string.app_id).concat("://module.circle.share")))
                .putExtra("share_data", shareData);
        // When no activity matches the action and URI, startActivity throws; this catch turns that
        // into a toast instead of a crash.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(activity, R.string.share_no_channel);
        }
    }
}
