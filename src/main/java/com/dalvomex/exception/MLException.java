/*
 * A checked SDK error carrying an integer code. The one-argument constructor uses OTHER_CAUSE
 * (-1), and MLTimeoutException uses TIMEOUT (124).
 */
package com.dalvomex.exception;

public class MLException extends Exception {
    public static final int OTHER_CAUSE = -1;
    public static final int TIMEOUT = 124;

    private int code;

    public MLException(String message) {
        this(OTHER_CAUSE, message);
    }

    public MLException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
