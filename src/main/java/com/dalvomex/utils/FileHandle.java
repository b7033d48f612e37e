/*
 * Reads a local file fully into memory. readString decodes the bytes as UTF-8, and the try
 * variants log any failure and return null instead of throwing.
 */
package com.dalvomex.utils;

import com.dalvomex.MLLog;
import com.dalvomex.exception.MLException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A local file or folder, read like any other source.
 */
public class FileHandle extends SourceHandle {
    private final File file;

    /**
     * Package-private, so instances come from code in the same package.
     */
    FileHandle(File file) {
        this.file = file;
    }

    public File file() {
        return file;
    }

    @Override
    public byte[] readBytes() throws MLException, IOException {
        // Throws FileNotFoundException for a missing file or a folder.
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copyTo(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    public String readString() throws MLException, IOException {
        return new String(readBytes(), "UTF-8");
    }

    @Override
    public byte[] tryReadBytes() {
        try {
            return readBytes();
        } catch (Exception e) {
            MLLog.e("FileHandle", e);
            return null;
        }
    }

    @Override
    public String tryReadString() {
        try {
            return readString();
        } catch (Exception e) {
            MLLog.e("FileHandle", e);
            return null;
        }
    }
}
