/*
 * Callback for a batch move; done takes an MLException describing any failure.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

public abstract class BatchMoveFileCallback {
    public abstract void done(MLException e);
}
