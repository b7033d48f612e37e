package com.dalvomex.im;

/**
 * An IM call that failed: the server's error code and message, or a local cause.
 */
public class ParrotException extends Exception {
    public static final int UNKNOWN = -1;

    private int code = UNKNOWN;

    public ParrotException(String message) {
        super(message);
    }

    public ParrotException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ParrotException(Throwable cause) {
        super(cause);
    }

    public int getCode() {
        return code;
    }
}
