/*
 * Callback run when a delete ends, with an MLException parameter for failure.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

public abstract class DeleteCallback {
    public abstract void done(MLException e);
}
