/*
 * DataHandler narrowed to lists. postResponse repeats the parent's dispatch on the given Handler:
 * onSuccess gets the list when no exception is set, and onError runs otherwise.
 */
package com.dalvomex.im;

import android.os.Handler;

import java.util.List;

public abstract class DataListHandler<T> extends DataHandler<List<T>> {

    @Override
    public abstract void onSuccess(List<T> t);

    @Override
    public abstract void onError(ParrotException e);

    @Override
    public void postResponse(Handler handler, final List<T> t, final ParrotException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The list is passed on as is, so it is null only if the caller posted null
                // without an exception.
                if (e == null) {
                    onSuccess(t);
                } else {
                    onError(e);
                }
            }
        });
    }

}
