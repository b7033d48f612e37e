package com.ixdelin.mobile.module.common.util;

import android.content.Context;

import com.ixdelin.mobile.module.common.R;

/**
 * Where the app's H5 pages are (baseUrl, with the app id for %s) and which kind of build this is
 * (apkType, 100 for release), from the resources h5_base_url and apk_type; set by the app's start.
 */
public class ShareConfig {
    public static String baseUrl;
    public static int apkType;

    public static void init(Context context) {
        baseUrl = context.getString(R.string.h5_base_url);
        apkType = context.getResources().getInteger(R.integer.apk_type);
    }
}
