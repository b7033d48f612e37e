/*
 * Builds the FileOperation subclasses used by MLPrivateFileManager. In each one, perform makes a
 * single remote call through FileOperation's request and send helpers, or an upload or download.
 * It then updates the given MLPrivateFile objects in place from the answer, and deliver hands the
 * outcome to the typed callback. The save operation alone overrides execute to move onto the SDK's
 * background executor; the rest run on whichever thread calls execute. Move and copy, single or
 * batch, share TransferOperation, which tells the single and batch forms apart by whether
 * overwrite is null.
 */
package com.dalvomex.sdk;

import com.dalvomex.BatchCopyFileCallback;
import com.dalvomex.BatchMoveFileCallback;
import com.dalvomex.DalvoMex;
import com.dalvomex.DeleteCallback;
import com.dalvomex.DownloadCallback;
import com.dalvomex.GetMetaDataCallback;
import com.dalvomex.GetUsageCallback;
import com.dalvomex.MLPrivateFile;
import com.dalvomex.ProgressCallback;
import com.dalvomex.SaveCallback;
import com.dalvomex.exception.MLException;
import com.dalvomex.utils.HttpHandle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * Makes the operations of {@link com.dalvomex.MLPrivateFileManager}.
 */
public final class FileTaskFactory {
    /** Save strategy: replace a remote file that is already there. */
    public static final int STRATEGY_OVERWRITE = 0;
    /** Save strategy: fail when the remote file is already there. */
    public static final int STRATEGY_KEEP = 1;

    /**
     * No instances; the class only holds static factories.
     */
    private FileTaskFactory() {
    }

    /**
     * Uploads the file's local content to its remote path, on a background thread of its own.
     * With {@code inType} the file's content type is sent along.
     */
    public static FileOperation createSaveOperation(final MLPrivateFile file, final int strategy, final boolean inType,
                                                    final SaveCallback callback, final ProgressCallback progressCallback) {
        // Passing the file makes execute store the registration key on it.
        return new FileOperation(file, callback) {
            @Override
            public void execute() {
                // Returns at once: registration, the upload and the callback post all happen on
                // the executor thread, so failures reach only the callback.
                DalvoMex.backgroundExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        executeHere();
                    }
                });
            }

            // Needed because super.execute() written inside the anonymous Runnable would refer to
            // Runnable's superclass, not to FileOperation.
            private void executeHere() {
                super.execute();
            }

            @Override
            protected void perform() throws MLException, IOException, JSONException {
                // "overwrite" is true only for STRATEGY_OVERWRITE; any other strategy value sends
                // false. Without inType the content goes out as a plain octet-stream.
                HttpHandle handle = request(HttpHandle.METHOD_PUT, "content", file.getRemotePath())
                        .param("overwrite", String.valueOf(strategy == STRATEGY_OVERWRITE))
                        .contentType(inType ? file.guessContentType() : "application/octet-stream");
                InputStream in = new FileInputStream(file.getLocalPath());
                byte[] answer = handle.upload(in, progress(progressCallback));
                // After a cancel the answer is not parsed, so the file keeps its old metadata and
                // execute reports the cancellation.
                if (!isCancelled()) {
                    file.updateFromMetadata(new JSONObject(new String(answer, "UTF-8")));
                }
            }

            @Override
            protected void deliver(MLException e) {
                callback.done(e);
            }
        };
    }

    public static FileOperation createMakeDirectoryOperation(final MLPrivateFile directory, final SaveCallback callback) {
        // No file is given to the base, so no task id is set on the directory.
        return new FileOperation(null, callback) {
            @Override
            protected void perform() throws MLException, IOException, JSONException {
                // POST to "folder" with no body; the answer's metadata updates the directory
                // object.
                directory.updateFromMetadata(send(request(HttpHandle.METHOD_POST, "folder", directory.getRemotePath()), null));
            }

            @Override
            protected void deliver(MLException e) {
                callback.done(e);
            }
        };
    }

    public static FileOperation createGetMetaDataOperation(final MLPrivateFile file, final boolean includeChildren,
                                                           final int limit, final int offset,
                                                           final GetMetaDataCallback callback) {
        return new FileOperation(null, callback) {
            @Override
            protected void perform() throws MLException, IOException, JSONException {
                // All three query parameters are always sent exactly as given, for example limit
                // 20 and offset 40, even when children are not listed.
                JSONObject metadata = send(request(HttpHandle.METHOD_GET, "metadata", file.getRemotePath())
                        .param("list", String.valueOf(includeChildren))
                        .param("limit", String.valueOf(limit))
                        .param("offset", String.valueOf(offset)), null);
                // With children, the answer goes to readChildren; otherwise only the file's own
                // metadata is refreshed.
                if (includeChildren) {
                    file.readChildren(metadata);
                } else {
                    file.updateFromMetadata(metadata);
                }
            }

            @Override
            protected void deliver(MLException e) {
                // The same file object goes back to the callback, as perform updated it in place.
                callback.done(file, e);
            }
        };
    }

    /**
     * Downloads {@code remotePath} (the file's own when null) to {@code outFilePath}, or when that is
     * null, to the same path under the SDK's files folder.
     */
    public static FileOperation createDownloadOperation(final MLPrivateFile file, final String outFilePath,
                                                        final String remotePath, final DownloadCallback callback,
                                                        final ProgressCallback progressCallback) {
        return new FileOperation(file, callback) {
            // Stays null when the download fails or is cancelled, so the callback then gets null
            // together with the error.
            private String localPath;

            @Override
            protected void perform() throws MLException, IOException, JSONException {
                // An explicit remote path takes priority over the file's own.
                String source = remotePath != null ? remotePath : file.getRemotePath();
                // The default target is the source path, with its leading slashes removed, inside
                // the SDK's files folder; "/a/b.txt" becomes a/b.txt in that folder.
                File target = outFilePath != null ? new File(outFilePath)
                        : new File(MLPrivateFile.getFileHandle().file(), source.replaceFirst("^/+", ""));
                // getAbsoluteFile gives a relative outFilePath a parent too, so the missing
                // folders above the target are created.
                target.getAbsoluteFile().getParentFile().mkdirs();
                request(HttpHandle.METHOD_GET, "content", source)
                        .transferTo(new FileOutputStream(target), progress(progressCallback));
                // A cancelled download leaves a partial file, so that file is deleted and the file
                // object's local path is left unchanged.
                if (isCancelled()) {
                    target.delete();
                } else {
                    localPath = target.getPath();
                    file.setLocalPath(localPath);
                }
            }

            @Override
            protected void deliver(MLException e) {
                callback.done(localPath, e);
            }
        };
    }

    public static FileOperation createDeleteOperation(final MLPrivateFile file, final DeleteCallback callback) {
        return new FileOperation(null, callback) {
            @Override
            protected void perform() throws MLException, IOException, JSONException {
                // The server's answer for the deleted entry is handed to markDeleted.
                file.markDeleted(send(request(HttpHandle.METHOD_DELETE, "entry", file.getRemotePath()), null));
            }

            @Override
            protected void deliver(MLException e) {
                callback.done(e);
            }
        };
    }

    public static FileOperation createMoveOperation(final MLPrivateFile fromFile, final MLPrivateFile targetFile,
                                                    final boolean overwrite, final SaveCallback callback) {
        // Single-item lists and a non-null overwrite make TransferOperation send one entry to
        // "move".
        return new TransferOperation(true, Collections.singletonList(fromFile), Collections.singletonList(targetFile),
                overwrite, callback) {
            @Override
            protected void deliver(MLException e) {
                callback.done(e);
            }
        };
    }

    public static FileOperation createCopyOperation(final MLPrivateFile fromFile, final MLPrivateFile targetFile,
                                                    final boolean overwrite, final SaveCallback callback) {
        // The same as a single move, but posted to "copy" and refreshed with refreshFromCopy.
        return new TransferOperation(false, Collections.singletonList(fromFile), Collections.singletonList(targetFile),
                overwrite, callback) {
            @Override
            protected void deliver(MLException e) {
                callback.done(e);
            }
        };
    }

    public static FileOperation createBatchMoveOperation(final List<MLPrivateFile> fromFiles,
                                                         final List<MLPrivateFile> targetFiles,
                                                         final BatchMoveFileCallback callback) {
        // A null overwrite selects the "batch/move" request; batch entries carry no overwrite
        // flag.
        return new TransferOperation(true, fromFiles, targetFiles, null, callback) {
            @Override
            protected void deliver(MLException e) {
                callback.done(e);
            }
        };
    }

    public static FileOperation createBatchCopyOperation(final List<MLPrivateFile> fromFiles,
                                                         final List<MLPrivateFile> targetFiles,
                                                         final BatchCopyFileCallback callback) {
        // A null overwrite selects "batch/copy".
        return new TransferOperation(false, fromFiles, targetFiles, null, callback) {
            @Override
            protected void deliver(MLException e) {
                callback.done(e);
            }
        };
    }

    public static FileOperation createBatchDeleteOperation(final List<MLPrivateFile> files, final DeleteCallback callback) {
        return new FileOperation(null, callback) {
            @Override
            protected void perform() throws MLException, IOException, JSONException {
                // Paths go out in list order, and the answers are matched back by index, so result
                // i marks file i.
                JSONArray paths = new JSONArray();
                for (MLPrivateFile file : files) {
                    paths.put(file.getRemotePathWithLeadingSlash());
                }
                // With a null remote path the endpoint is just "/files/batch/delete".
                JSONArray results = send(request(HttpHandle.METHOD_POST, "batch/delete", null),
                        new JSONObject().put("paths", paths)).getJSONArray("results");
                for (int i = 0; i < files.size(); i++) {
                    // If there are fewer results than files, getJSONObject throws, execute reports
                    // an unreadable answer, and the files handled before that stay marked.
                    files.get(i).markDeleted(results.getJSONObject(i));
                }
            }

            @Override
            protected void deliver(MLException e) {
                callback.done(e);
            }
        };
    }

    public static FileOperation createGetUsageOperation(final GetUsageCallback callback) {
        return new FileOperation(null, callback) {
            // Both stay 0 on failure, and the callback then gets those zeros along with the error.
            private long fileCount;
            private long bytes;

            @Override
            protected void perform() throws MLException, IOException, JSONException {
                JSONObject usage = send(request(HttpHandle.METHOD_GET, "usage", null), null);
                // getLong throws JSONException when a count is missing, which fails the whole
                // operation.
                fileCount = usage.getLong("files");
                bytes = usage.getLong("bytes");
            }

            @Override
            protected void deliver(MLException e) {
                callback.done(fileCount, bytes, e);
            }
        };
    }

    /**
     * Moves or copies remote entries: one (with its overwrite choice) or a batch (never overwriting).
     */
    private abstract static class TransferOperation extends FileOperation {
        /**
         * Chooses both the endpoint ("move" or "copy") and which refresh method updates the
         * targets.
         */
        private final boolean move;
        /**
         * Paired by index with targetFiles: entry i is moved or copied to target i.
         */
        private final List<MLPrivateFile> fromFiles;
        private final List<MLPrivateFile> targetFiles;
        /**
         * A Boolean rather than a boolean: null means batch mode, while a value means a single
         * request with that overwrite setting.
         */
        private final Boolean overwrite;

        TransferOperation(boolean move, List<MLPrivateFile> fromFiles, List<MLPrivateFile> targetFiles,
                          Boolean overwrite, Object callback) {
            // No file is given to the base, so no task id is set on any of the entries.
            super(null, callback);
            this.move = move;
            this.fromFiles = fromFiles;
            this.targetFiles = targetFiles;
            this.overwrite = overwrite;
        }

        @Override
        protected void perform() throws MLException, IOException, JSONException {
            String action = move ? "move" : "copy";
            // Checked before any request is sent; for example, 3 sources and 2 targets fail at
            // once with an MLException.
            if (fromFiles.size() != targetFiles.size()) {
                throw new MLException("Each file to " + action + " needs one target.");
            }
            JSONArray entries = new JSONArray();
            for (int i = 0; i < fromFiles.size(); i++) {
                entries.put(new JSONObject()
                        .put("from", fromFiles.get(i).getRemotePathWithLeadingSlash())
                        .put("to", targetFiles.get(i).getRemotePathWithLeadingSlash()));
            }
            JSONArray results;
            // Single mode sends only entry 0 with "overwrite" added and wraps its one answer in an
            // array, so the loop below treats both modes alike.
            if (overwrite != null) {
                results = new JSONArray().put(send(request(HttpHandle.METHOD_POST, action, null),
                        entries.getJSONObject(0).put("overwrite", overwrite.booleanValue())));
            } else {
                // Batch mode posts all entries to "batch/move" or "batch/copy" and reads the
                // "results" array.
                results = send(request(HttpHandle.METHOD_POST, "batch/" + action, null),
                        new JSONObject().put("entries", entries)).getJSONArray("results");
            }
            // Result i belongs to pair i; each target is refreshed from its own source and that
            // result.
            for (int i = 0; i < targetFiles.size(); i++) {
                if (move) {
                    targetFiles.get(i).refreshFromMove(fromFiles.get(i), results.getJSONObject(i));
                } else {
                    targetFiles.get(i).refreshFromCopy(fromFiles.get(i), results.getJSONObject(i));
                }
            }
        }
    }
}
