package com.dalvomex;

import com.dalvomex.utils.SourceHandle;

/**
 * The progress of a private file's transfer, in percent, on the main thread.
 */
public abstract class ProgressCallback extends SourceHandle.ProgressCallback {
}
