package com.ixdelin.mobile.module.common.util;

import android.app.Activity;
import android.content.Context;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.activities.CommonActivity;
import com.ixdelin.mobile.module.common.models.ShareContent;

public class ShareHelper2 {

    /**
     * Opens the share sheet on a CommonActivity; other screens share through the system's share sheet
     * (with the description when withDescription).
     */
    public static void share(Context context, ShareContent content, boolean withDescription) {
        if (context instanceof CommonActivity) {
            new ShareHelper((CommonActivity) context, content).share();
        } else if (context instanceof Activity) {
            ShareLauncher.shareWithSystem((Activity) context, content, withDescription);
        }
    }

    // the app's H5 base (h5_base_url with the app id), without its trailing slash
    public static String getBaseUrl(Context context) {
        String url = String.format(context.getString(R.string.h5_base_url), context.getString(R.string.app_id));
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
