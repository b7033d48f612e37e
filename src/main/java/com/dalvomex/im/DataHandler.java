/*
 * Callback base for async IM calls: postResponse queues a Runnable on the given Android Handler,
 * so onSuccess or onError runs on that handler's thread.
 */
package com.dalvomex.im;

import android.os.Handler;

public abstract class DataHandler<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(ParrotException e);

    public void postResponse(Handler handler, final T t, final ParrotException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null exception means success even when t is null, which is what write-only
                // tasks post.
                if (e == null) {
                    onSuccess(t);
                } else {
                    onError(e);
                }
            }
        });
    }

}
