/*
 * Runs remote file operations built by FileTaskFactory and keeps a registry of running operations
 * under generated keys so they can be cancelled. Most methods build the operation and call
 * execute() inside a task submitted to DalvoMex.backgroundExecutor; the save methods build and
 * execute it on the calling thread. register hands out a key, and cancel(MLPrivateFile) looks up
 * an operation by the file's taskId, so the two meet when that key was stored through setTaskId.
 * cancel() stops and drops every registered operation at once.
 */
package com.dalvomex;

import com.dalvomex.sdk.FileOperation;
import com.dalvomex.sdk.FileTaskFactory;
import com.dalvomex.utils.MLUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point for background operations on private files.
 * Use {@link #cancel()} to stop data transfers.
 */
public final class MLPrivateFileManager {
    /**
     * ConcurrentHashMap handles single reads and writes across threads, but compound steps such as
     * lookup, cancel and remove also take lock.
     */
    private static final Map<String, FileOperation> operations = new ConcurrentHashMap<String, FileOperation>();
    /**
     * Held by register, unregister and both cancel methods, so cancel() cannot miss an operation
     * registered between its loop and clear().
     */
    private static final Object lock = new Object();

    private MLPrivateFileManager() {}

    public static String register(FileOperation operation) {
        synchronized (MLPrivateFileManager.lock) {
            // Each call gets a fresh key from MLUtils.getUUID, so registering the same operation
            // twice creates two entries.
            final String key = MLUtils.getUUID();
            MLPrivateFileManager.operations.put(key, operation);
            return key;
        }
    }

    public static void unregister(String key) {
        synchronized (MLPrivateFileManager.lock) {
            // Returns early because ConcurrentHashMap rejects null keys with a
            // NullPointerException.
            if (key == null) {
                return;
            }
            MLPrivateFileManager.operations.remove(key);
        }
    }

    /**
     * Save a private file to remote storage.
     */
    public static void saveInBackground(MLPrivateFile file, int strategy, boolean inType, SaveCallback callback, ProgressCallback progressCallback) {
        // Not submitted to backgroundExecutor: the factory call and execute() both run on the
        // caller's thread.
        FileOperation operation = FileTaskFactory.createSaveOperation(file, strategy, inType, callback, progressCallback);
        operation.execute();
    }

    /**
     * Save a private file to remote storage.
     */
    public static void saveInBackground(final MLPrivateFile file, boolean inType,
            final SaveCallback callback, final ProgressCallback progressCallback) {
        // Defaults to STRATEGY_OVERWRITE; the shorter overload below also passes false for inType.
        saveInBackground(file, FileTaskFactory.STRATEGY_OVERWRITE, inType, callback, progressCallback);
    }

    /**
     * Save a private file to remote storage.
     */
    public static void saveInBackground(final MLPrivateFile file, final SaveCallback callback,
            final ProgressCallback progressCallback) {
        saveInBackground(file, FileTaskFactory.STRATEGY_OVERWRITE, false, callback, progressCallback);
    }

    /**
     * Create a directory on remote storage.
     */
    public static void createDirectoryInBackground(final MLPrivateFile directory,
            final SaveCallback callback) {
        DalvoMex.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                FileOperation operation = FileTaskFactory.createMakeDirectoryOperation(directory, callback);
                operation.execute();
            }
        });
    }

    /**
     * Get file meta data (including the child files if the file is a directory) from remote
     * storage.
     */
    public static void getMetaDataInBackground(final MLPrivateFile file,
            final boolean includeChildren, final GetMetaDataCallback callback) {
        DalvoMex.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Passes a fixed limit of 200 and offset 0; the paged overload takes other values.
                FileOperation operation = FileTaskFactory.createGetMetaDataOperation(file, includeChildren,
                        200, 0, callback);
                operation.execute();
            }
        });
    }

    /**
     * Get file meta data (including the child files in pages if the file is a directory) from
     * remote storage.
     */
    public static void getMetaDataInBackground(final MLPrivateFile directory, final int limit,
            final int offset, final GetMetaDataCallback callback) {
        DalvoMex.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Always passes true for including children, with the caller's limit and offset
                // passed through unchanged.
                FileOperation operation = FileTaskFactory.createGetMetaDataOperation(directory, true, limit, offset,
                        callback);
                operation.execute();
            }
        });
    }

    /**
     * Download a file from remote storage.
     */
    public static void getDataInBackground(final MLPrivateFile file, final String outFilePath,
            final DownloadCallback callback, final ProgressCallback progressCallback) {
        DalvoMex.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Passes outFilePath with a null remote path, the reverse of
                // getDataWithPathInBackground; the three-argument overload passes a null output
                // path as well.
                FileOperation operation = FileTaskFactory.createDownloadOperation(file, outFilePath, null, callback,
                        progressCallback);
                operation.execute();
            }
        });
    }

    /**
     * Download a file (by {@literal remotePath}) from remote storage.
     */
    public static void getDataWithPathInBackground(final MLPrivateFile file,
            final String remotePath, final DownloadCallback callback,
            final ProgressCallback progressCallback) {
        DalvoMex.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The given remotePath goes to the factory, and the output path is null.
                FileOperation operation = FileTaskFactory.createDownloadOperation(file, null, remotePath, callback,
                        progressCallback);
                operation.execute();
            }
        });
    }

    /**
     * Download a file from remote storage.
     */
    public static void getDataInBackground(final MLPrivateFile file,
            final DownloadCallback callback, final ProgressCallback progressCallback) {
        getDataInBackground(file, null, callback, progressCallback);
    }

    /**
     * Delete a file or directory on remote storage.
     */
    public static void deleteInBackground(final MLPrivateFile file, final DeleteCallback callback) {
        DalvoMex.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                FileOperation operation = FileTaskFactory.createDeleteOperation(file, callback);
                operation.execute();
            }
        });
    }

    /**
     * Move a remote file to another remote entry.
     */
    public static void moveInBackground(final MLPrivateFile fromFile, final MLPrivateFile targetFile, final boolean overwrite, final SaveCallback callback) {
        DalvoMex.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // overwrite is handed to the factory, which decides what happens when the target
                // already exists.
                FileOperation operation = FileTaskFactory.createMoveOperation(fromFile, targetFile, overwrite, callback);
                operation.execute();
            }
        });
    }

    /**
     * Move a list of remote files to another list of remote entries.
     */
    public static void moveAllInBackground(final List<MLPrivateFile> fromFiles,
            final List<MLPrivateFile> targetFiles, final BatchMoveFileCallback callback) {
        DalvoMex.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Both lists are passed unchanged; how source and target entries pair up is left
                // to the factory's operation.
                FileOperation operation = FileTaskFactory.createBatchMoveOperation(fromFiles, targetFiles, callback);
                operation.execute();
            }
        });
    }

    /**
     * Copy a remote file to another remote entry.
     */
    public static void copyInBackground(final MLPrivateFile fromFile,
            final MLPrivateFile targetFile, final boolean overwrite, final SaveCallback callback) {
        DalvoMex.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                FileOperation operation = FileTaskFactory.createCopyOperation(fromFile, targetFile, overwrite, callback);
                operation.execute();
            }
        });
    }

    /**
     * Copy a list of remote files to another list of remote entries.
     */
    public static void copyAllInBackground(final List<MLPrivateFile> fromFiles,
            final List<MLPrivateFile> targetFiles, final BatchCopyFileCallback callback) {
        DalvoMex.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                FileOperation operation = FileTaskFactory.createBatchCopyOperation(fromFiles, targetFiles, callback);
                operation.execute();
            }
        });
    }

    /**
     * Batch delete files.
     */
    public static void deleteAllInBackground(final List<MLPrivateFile> files,
            final DeleteCallback callback) {
        DalvoMex.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                FileOperation operation = FileTaskFactory.createBatchDeleteOperation(files, callback);
                operation.execute();
            }
        });
    }

    /**
     * Get storage usage information.
     */
    public static void getUsageInBackground(final GetUsageCallback callback) {
        DalvoMex.backgroundExecutor.submit(new Runnable() {

            @Override
            public void run() {
                // Needs no file: the operation is built from the callback alone.
                FileOperation operation = FileTaskFactory.createGetUsageOperation(callback);
                operation.execute();
            }
        });
    }

    /**
     * Cancel all data transfer tasks.
     */
    public static void cancel() {
        synchronized (MLPrivateFileManager.lock) {
            // Every registered operation is cancelled before the map is cleared; operations
            // registered afterwards are not affected.
            for (Map.Entry<String, FileOperation> entry : operations.entrySet()) {
                entry.getValue().cancel();
            }
            operations.clear();
        }
    }

    /**
     * Cancel the data transfer task of the given file.
     */
    public static void cancel(MLPrivateFile file) {
        synchronized (MLPrivateFileManager.lock) {
            // A file without a taskId has nothing registered, and an id no longer in the map is
            // likewise a no-op.
            String taskId = file.getTaskId();
            if (taskId == null) {
                return;
            }
            FileOperation operation = operations.get(taskId);
            if (operation != null) {
                // Cancel and removal happen while holding lock, so a concurrent cancel() cannot
                // cancel the same operation a second time.
                operation.cancel();
                operations.remove(taskId);
            }
        }
    }
}
