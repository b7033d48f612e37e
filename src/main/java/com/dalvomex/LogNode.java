/*
 * One link of a log chain; each line carries a priority, tag, message and throwable.
 */
package com.dalvomex;

public interface LogNode {
    void println(int priority, String tag, String msg, Throwable tr);
}
