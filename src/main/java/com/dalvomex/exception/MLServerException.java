/*
 * An MLException from the server side. The HTTP status stays 0 until setHttpStatusCode is called,
 * since nothing else assigns it.
 */
package com.dalvomex.exception;

public class MLServerException extends MLException {
    private int httpStatusCode;

    public MLServerException(int code, String message) {
        super(code, message);
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }
}
