package com.dalvomex;

/**
 * A link of the log chain: hands every line on to the node it wraps.
 */
public class LogNodeDecorator implements LogNode {
    private LogNode next;

    public LogNodeDecorator(LogNode next) {
        this.next = next;
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        if (next != null) {
            next.println(priority, tag, msg, tr);
        }
    }
}
