/*
 * Gives the app a stable identifier: on first use, a random UUID is written to an INSTALLATION
 * file in the app's files directory. That file's contents are then returned, and they are cached
 * in memory for later calls.
 */
package com.dalvomex.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {
    /**
     * Filled by the first successful id() call and reused afterwards.
     */
    private static String cachedId;

    /**
     * Synchronized so that concurrent first calls do not both create the file; any I/O failure is
     * rethrown as an unchecked RuntimeException.
     */
    public synchronized static String id(Context context) {
        if (cachedId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");

            try {
                if (!installation.exists()) {
                    writeIdFile(installation);
                }

                cachedId = readIdFile(installation);

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cachedId;

    }

    /**
     * Returns the whole file as a string, decoded with the platform default charset.
     */
    private static String readIdFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeIdFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
}
