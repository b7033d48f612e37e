/*
 * Forwards progress to onProgress only when it exceeds the highest value seen so far, so 10, 30,
 * 20 reports 10 and 30; skipped values return true.
 */
package com.dalvomex.social.thirdparty.internal;

public abstract class ProgressCallback {

    private Integer maxProgressSoFar = 0;

    boolean innerOnProgress(Integer percentDone) {
        if (percentDone > maxProgressSoFar) {
            maxProgressSoFar = percentDone;
            return onProgress(percentDone);
        }
        return true;
    }

    public abstract boolean onProgress(int percentDone);
}
