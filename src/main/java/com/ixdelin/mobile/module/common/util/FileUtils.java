package com.ixdelin.mobile.module.common.util;

import android.content.Context;

import java.io.File;

/**
 * The app's own files (under its files folder, which needs no permission).
 */
public class FileUtils {

    public static File getFile(Context context, String relativePath) {
        File file = new File(context.getFilesDir(), relativePath);
        file.getParentFile().mkdirs();
        return file;
    }

    // where the picture of a share is written before it is handed over
    public static File getShareImageFile(Context context) {
        return getFile(context, "share/share_image.png");
    }
}
