/*
 * Copies one stream into another through a 4096-byte buffer, then flushes the output; neither
 * stream is closed.
 */
package com.dalvomex.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    public static void copyTo(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        // read gives -1 at the end, and a read of 0 bytes also ends the loop.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }
}
