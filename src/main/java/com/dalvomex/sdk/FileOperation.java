/*
 * Base for remote private-file operations. execute registers the operation to get a key, stores
 * that key on the file if there is one, runs the subclass's perform, and always unregisters. It
 * then posts deliver to the main thread. Checked failures from perform are turned into one
 * MLException. A cancel that arrives before the post overrides the result with a cancellation
 * error. Subclasses build their calls with request and send, and wrap their progress callbacks
 * with progress so that a cancel is passed back to the transfer.
 */
package com.dalvomex.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dalvomex.DalvoMex;
import com.dalvomex.MLPrivateFile;
import com.dalvomex.MLPrivateFileManager;
import com.dalvomex.ProgressCallback;
import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.utils.HttpHandle;
import com.dalvomex.utils.SourceHandle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * One remote operation on private files. {@link #execute()} runs it on the caller's thread while it is
 * registered with {@link MLPrivateFileManager}, so that {@link #cancel()} can stop its transfer, and then
 * hands the outcome to its callback on the main thread.
 */
public abstract class FileOperation {
    /**
     * One handler shared by all operations and bound to the main looper, so deliver and progress
     * callbacks run on the UI thread whatever thread calls execute.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final MLPrivateFile file; // the file whose data this operation transfers, if any
    /**
     * Only tested for null here: with no callback, deliver is never called. Subclasses reach their
     * typed callback directly.
     */
    private final Object callback;
    /**
     * volatile because cancel usually comes from a thread other than the one running perform and
     * the progress callback.
     */
    private volatile boolean cancelled;

    protected FileOperation(MLPrivateFile file, Object callback) {
        this.file = file;
        this.callback = callback;
    }

    public void execute() {
        String key = MLPrivateFileManager.register(this);
        if (file != null) {
            // The file carries the key under which this operation is registered with
            // MLPrivateFileManager for as long as it runs.
            file.setTaskId(key);
        }
        MLException error = null;
        try {
            perform();
        } catch (MLException e) {
            error = e;
        } catch (IOException e) {
            error = MLExceptionHandler.connectionError(e);
        } catch (JSONException e) {
            error = new MLException("Unable to read the answer: " + e.getMessage());
        } finally {
            // Unregistering in finally removes the operation even when perform throws an unchecked
            // exception; that exception then escapes execute and nothing is delivered.
            MLPrivateFileManager.unregister(key);
        }
        // Checked after perform, so a cancelled operation reports the cancellation even when
        // perform succeeded or failed for another reason. A cancel after this check goes
        // unreported.
        if (cancelled) {
            error = new MLException("The operation was cancelled.");
        }
        // Copied into a final local so the anonymous Runnable can use it.
        final MLException result = error;
        // Without a callback nothing is posted, so deliver never runs.
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(result);
                }
            });
        }
    }

    public void cancel() {
        cancelled = true;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    /**
     * Runs on the thread that called execute; it may throw the three checked types, which execute
     * maps to an MLException.
     */
    protected abstract void perform() throws MLException, IOException, JSONException;

    /**
     * Called on the main thread with null on success or with the error.
     */
    protected abstract void deliver(MLException e);

    /**
     * Reports the transfer's progress on the main thread, and stops the transfer once cancelled.
     */
    protected SourceHandle.ProgressCallback progress(final ProgressCallback progressCallback) {
        return new SourceHandle.ProgressCallback() {
            @Override
            public boolean onProgress(final int progress) {
                // Once cancelled, no more progress is posted, and false is returned to the
                // transfer.
                if (cancelled) {
                    return false;
                }
                if (progressCallback != null) {
                    // Each value is posted on its own; for example, 10 then 20 reach the callback
                    // later, in that order, on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressCallback.onProgress(progress);
                        }
                    });
                }
                return true;
            }
        };
    }

    protected static HttpHandle request(String method, String action, String remotePath) {
        // A null remote path adds nothing. Otherwise a leading slash is ensured and every
        // character except "/" is percent-encoded, so "docs/a b.txt" with action "content" gives
        // "/files/content/docs/a%20b.txt".
        String path = remotePath == null ? "" : Uri.encode(remotePath.startsWith("/") ? remotePath : "/" + remotePath, "/");
        return DalvoMex.restRequest("/files/" + action + path).method(method);
    }

    protected static JSONObject send(HttpHandle handle, JSONObject body) throws MLException, IOException, JSONException {
        // A null body sends no content and sets no JSON content type.
        byte[] bytes = body == null ? null : body.toString().getBytes("UTF-8");
        if (bytes != null) {
            handle.jsonContentType();
        }
        byte[] answer = handle.doRequest(bytes == null ? null : new ByteArrayInputStream(bytes));
        // The answer must be a JSON object in UTF-8; anything else throws JSONException, which
        // execute reports as an unreadable answer.
        return new JSONObject(new String(answer, "UTF-8"));
    }
}
