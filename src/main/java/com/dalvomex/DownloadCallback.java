package com.dalvomex;

import com.dalvomex.exception.MLException;

/**
 * Receives the local path together with any MLException from the download.
 */
public abstract class DownloadCallback {
    /**
     * @param localPath where the file was written
     */
    public abstract void done(String localPath, MLException e);
}
