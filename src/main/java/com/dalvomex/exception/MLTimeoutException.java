/*
 * An MLException whose code is always TIMEOUT (124), with the given message.
 */
package com.dalvomex.exception;

public class MLTimeoutException extends MLException {
    public MLTimeoutException(String message) {
        super(TIMEOUT, message);
    }
}
