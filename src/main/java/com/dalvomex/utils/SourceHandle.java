/*
 * Abstract reader for a text or byte source: the try methods declare no checked exceptions, the
 * others may throw MLException or IOException.
 */
package com.dalvomex.utils;

import com.dalvomex.exception.MLException;

import java.io.IOException;

public abstract class SourceHandle {

  public abstract String tryReadString();

  public abstract byte[] tryReadBytes();

  public abstract String readString() throws MLException, IOException;

  public abstract byte[] readBytes() throws MLException, IOException;

  protected boolean reportProgress(ProgressCallback progressCallback, int progress) {
    // Returns true when there is no callback, otherwise whatever the callback's filter returns.
    return null == progressCallback || progressCallback.updateProgress(progress);
  }

  public abstract static class ProgressCallback {
    private Integer lastProgress = 0;

    boolean updateProgress(Integer progress) {
      // Only a strictly larger value reaches onProgress. A repeated or lower value returns true
      // without calling it.
      if (progress > lastProgress) {
        lastProgress = progress;
        return onProgress(progress);
      }
      return true;
    }

    public abstract boolean onProgress(int progress);
  }

}
