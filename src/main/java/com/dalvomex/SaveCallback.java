/*
 * Callback for a save; done takes an MLException parameter that reports failure.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

public abstract class SaveCallback {
    public abstract void done(MLException e);
}
