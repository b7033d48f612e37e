/*
 * Callback for a batch copy; done takes an MLException describing any failure.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

public abstract class BatchCopyFileCallback {
    public abstract void done(MLException e);
}
