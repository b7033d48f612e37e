/*
 * Generic callback that receives a list of results of type T and an MLException.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import java.util.List;

public abstract class FindCallback<T> {
    public abstract void done(List<T> results, MLException e);
}
