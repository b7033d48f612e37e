/*
 * Callback that receives an MLPrivateFile's metadata together with an MLException parameter.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

public abstract class GetMetaDataCallback {
    public abstract void done(MLPrivateFile file, MLException e);
}
