/*
 * Logging contract taking a tag together with a throwable, a message, or a message with format
 * arguments.
 */
package com.dalvomex.social.thirdparty.internal;

public interface Logger {
    public void e(String tag, Throwable e);

    public void e(String tag, String message);

    public void log(String tag, String message, Object... args);

    public void d(String tag, String message);
}
