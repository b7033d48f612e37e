/*
 * Opens the reserve detail page by sending the custom goto action with a URI built from the app_id
 * string. The reserve ID is always added as an extra, the mall ID only when it is not empty, and a
 * reserve item when one is given. openReserveDetailIntent instead reuses an intent supplied by the
 * caller.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.R;

/**
 * Opens the reserve detail page through the goto action.
 */
public class ReserveNavigator {

    public static void openReserveDetail(Context context, String id, String mall) {
        openReserveDetailWithItem(context, id, mall, null);
    }

    public static void openReserveDetailWithItem(Context context, String id, String mall, String item) {
        Intent i = new Intent();
        i.setAction("ixdelin.action.goto");
        // Both branches set the same URI; an empty or null mall only leaves out the mallId extra.
        if (!TextUtils.isEmpty(mall)) {
            i.setData(Uri.parse(context.getString(R.string.app_id)
                    .concat("://module.reserve.detail")));
            i.putExtra("mallId", mall);
        } else {
            i.setData(Uri.parse(context.getString(R.string.app_id)
                    .concat("://module.reserve.detail")));
        }
        if (!TextUtils.isEmpty(item)) {
            i.putExtra("reserveItem", item);
        }
        i.putExtra("id", id);
        context.startActivity(i);
    }

    /**
     * Keeps the caller's intent, with its action and extras unchanged, and only replaces its data
     * URI.
     */
    public static void openReserveDetailIntent(Context context, Intent intent) {
        String mall = intent.getStringExtra("mallId");
        if (!TextUtils.isEmpty(mall)) {
            intent.setData(Uri.parse(context.getString(R.string.app_id)
                    .concat("://module.reserve.detail")));
        } else {
            intent.setData(Uri.parse(context.getString(R.string.app_id)
                    .concat("://module.reserve.detail")));
        }
        context.startActivity(intent);
    }
}
