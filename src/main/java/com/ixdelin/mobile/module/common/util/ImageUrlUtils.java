package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * URLs of images at the size they are shown: the image service resizes an http(s) image by its
 * x-oss-process parameter; other paths stay as they are. A side given as -1 is left free (the image keeps
 * its proportions).
 */
public class ImageUrlUtils {

    public static String getResizedUrl(Context context, String url, int width, int height) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        float density = context.getResources().getDisplayMetrics().density;
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize"
                + (width > 0 && height > 0 ? ",m_fill" : "")
                + (width > 0 ? ",w_" + (int) (width * density) : "")
                + (height > 0 ? ",h_" + (int) (height * density) : "");
    }
}
