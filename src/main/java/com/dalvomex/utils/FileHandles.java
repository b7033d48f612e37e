/*
 * Wraps a File in a FileHandle built from the file's absolute path.
 */
package com.dalvomex.utils;

import java.io.File;

public final class FileHandles {

    private FileHandles() {
    }

    public static FileHandle absolute(File file) {
        return new FileHandle(file.getAbsoluteFile());
    }
}
