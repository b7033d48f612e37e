package com.ixdelin.mobile.module.common.api;

/**
 * An error answer of the app's backend: the HTTP status, the backend's code and its message.
 */
public class ApiException extends Exception {
    private final int status;
    private final int code;

    public ApiException(int status, int code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }
}
