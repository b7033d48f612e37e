/*
 * Builds one plain-text message from a ShareContent and opens the system chooser with it.
 */
package com.ixdelin.mobile.module.common.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.models.ShareContent;

public class ShareLauncher {

    /** Shares the content's title and link through the system's share sheet (with the description if asked). */
    public static void shareWithSystem(Activity activity, ShareContent content, boolean withDescription) {
        // The text is the title, then a newline and the description if asked, then a space and the
        // link. The final trim drops the leading space left when only the link is present.
        StringBuilder text = new StringBuilder(TextUtils.isEmpty(content.getTitle()) ? "" : content.getTitle());
        if (withDescription && !TextUtils.isEmpty(content.getDesc())) {
            text.append('\n').append(content.getDesc());
        }
        if (!TextUtils.isEmpty(content.getShareUrl())) {
            text.append(' ').append(content.getShareUrl());
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.getTitle())
                .putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        activity.startActivity(Intent.createChooser(intent, content.getTitle()));
    }
}
