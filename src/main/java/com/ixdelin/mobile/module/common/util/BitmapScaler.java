package com.ixdelin.mobile.module.common.util;

import android.graphics.Bitmap;

public class BitmapScaler {

    // the bitmap scaled so that its longer side is maxSize pixels
    public static Bitmap scale(Bitmap bitmap, int maxSize) {
        float ratio = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }
}
