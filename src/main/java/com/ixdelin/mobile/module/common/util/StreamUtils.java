package com.ixdelin.mobile.module.common.util;

import com.dalvomex.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    // the whole stream as UTF-8 text, closing it; null when it cannot be read
    public static String readString(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copyTo(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                ToastUtils.logError(e.getMessage());
            }
        }
    }
}
