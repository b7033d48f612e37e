package com.ixdelin.mobile.module.common.api;

public class ApiCallbacks {

    /**
     * The answer of an API call, on the main thread. A failure goes to onFail, which hands it to onFailure:
     * callers override whichever of the two they like.
     */
    public abstract static class ApiCallback<T> {

        public abstract void onSuccess(T result);

        public void onFail(Throwable e) {
            onFailure(e);
        }

        public void onFailure(Throwable e) {
        }
    }
}
