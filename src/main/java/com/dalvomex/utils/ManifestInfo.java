package com.dalvomex.utils;

import android.content.Context;

public final class ManifestInfo {

    private ManifestInfo() {
    }

    /**
     * The android:icon of the manifest's application, 0 when it has none.
     */
    public static int getApplicationIcon(Context context) {
        return context.getApplicationInfo().icon;
    }
}
