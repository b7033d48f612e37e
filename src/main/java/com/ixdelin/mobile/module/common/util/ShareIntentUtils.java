package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ShareIntentUtils {

    /** Puts the file (through the app's FileProvider) into a send intent, readable by the receiver if asked. */
    public static void setFileData(Context context, Intent intent, String type, File file, boolean grantRead) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (grantRead) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
}
