/*
 * Callback that receives a file count and a byte total, with an MLException.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

public abstract class GetUsageCallback {
    public abstract void done(long fileCount, long bytes, MLException e);
}
