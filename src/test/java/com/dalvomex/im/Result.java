/*
 * Captures the value or error delivered to a DataHandler or DataListHandler so a test can wait for
 * it on the main looper.
 */
package com.dalvomex.im;

import android.os.Looper;

import java.util.List;

import static com.dalvomex.Waiter.waitFor;
import static org.junit.Assert.assertTrue;

/** What a handler was given, on the main thread. */
public class Result<T> {
    /**
     * Written last in finish, so a reader that sees done also sees value and error.
     */
    volatile boolean done;
    T value;
    ParrotException error;

    void finish(T t, ParrotException e) {
        assertTrue(Looper.myLooper() == Looper.getMainLooper());
        value = t;
        error = e;
        done = true;
    }

    public DataHandler<T> handler() {
        return new DataHandler<T>() {
            @Override
            public void onSuccess(T t) {
                finish(t, null);
            }

            @Override
            public void onError(ParrotException e) {
                finish(null, e);
            }
        };
    }

    @SuppressWarnings("unchecked")
    public <E> DataListHandler<E> list() {
        return new DataListHandler<E>() {
            @Override
            public void onSuccess(List<E> t) {
                finish((T) t, null);
            }

            @Override
            public void onError(ParrotException e) {
                finish(null, e);
            }
        };
    }

    /**
     * Rethrows a delivered error instead of returning.
     */
    public T get() throws Exception {
        waitFor(() -> done);
        if (error != null) {
            throw error;
        }
        return value;
    }

    /**
     * Returns null when the call succeeded.
     */
    public ParrotException error() throws Exception {
        waitFor(() -> done);
        return error;
    }
}
