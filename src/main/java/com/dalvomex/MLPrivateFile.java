/*
 * Holds the local and remote state of one private cloud file or directory: local and remote paths,
 * metadata parsed from server JSON, an optional child listing and the id of a transfer task.
 * Factory methods fix the type. Server responses flow in through readMetadata via the update,
 * refresh and readChildren methods, and these clear the dirty flag. setTaskId ties the object to
 * an operation registered with MLPrivateFileManager, cancelling any earlier one first.
 */
package com.dalvomex;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.utils.FileHandle;
import com.dalvomex.utils.MLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a file or directory in private cloud storage.
 * <p/>
 * Remote operations on it are performed through {@link MLPrivateFileManager}.
 */
public class MLPrivateFile {
    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIRECTORY = 1;

    /**
     * True until server metadata or a local path has been applied, so every new object starts
     * dirty.
     */
    private boolean dirty = true;
    /**
     * Key of this file's operation in MLPrivateFileManager's registry; cancel(MLPrivateFile) looks
     * it up there.
     */
    private String taskId;

    // metadata
    private String size;
    private long bytes;
    private String hash;

    private String localPath;
    private String remotePath;
    private String encoding = "utf-8";

    /**
     * Comes from the server's is_dir flag, while type is fixed by the factory method used, so the
     * two can disagree until metadata is read.
     */
    private boolean directory;
    private String contentType;

    private Date createdAt;
    private Date updatedAt;
    private boolean deleted;
    private int type;

    /**
     * null means no listing has been read; an empty list means the last listing had no entries.
     */
    private List<MLPrivateFile> children;

    private String sharedUrl;
    private String sharedVisibility;

    private MLPrivateFile() {
    }

    private MLPrivateFile(String remotePath) {
        this();
        this.remotePath = remotePath;
    }

    /**
     * Create an MLPrivateFile from a path on local filesystem.
     */
    public static MLPrivateFile createFile(String localPath, String remotePath) {
        MLPrivateFile privateFile = new MLPrivateFile(remotePath);
        privateFile.localPath = localPath;
        privateFile.type = TYPE_FILE;
        return privateFile;
    }

    /**
     * Create an uninitialized MLPrivateFile to a existing path on host.
     */
    public static MLPrivateFile createFile(String remotePath) {
        MLPrivateFile privateFile = new MLPrivateFile(remotePath);
        privateFile.type = TYPE_FILE;
        return privateFile;
    }

    /**
     * Create an uninitialized MLPrivateFile to a existing directory on host.
     */
    public static MLPrivateFile createDirectory(String remotePath) {
        MLPrivateFile privateFile = new MLPrivateFile(remotePath);
        privateFile.type = TYPE_DIRECTORY;
        return privateFile;
    }

    /**
     * Get a {@link com.dalvomex.utils.FileHandle} to access local file.
     */
    public static FileHandle getFileHandle() {
        return DalvoMex.getFileHandle("files");
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getRemotePathWithLeadingSlash() {
        String p = remotePath;
        // e.g. "docs/a.txt" becomes "/docs/a.txt"; null stays null.
        if (p != null && !p.startsWith("/")) {
            p = "/" + p;
        }
        return p;
    }

    public String getRemotePathWithoutSlash() {
        String p = remotePath;
        // Only the first slash is removed, so "/docs/a.txt" becomes "docs/a.txt" but "//a" becomes
        // "/a".
        if (p != null && p.startsWith("/")) {
            p = p.replaceFirst("/", "");
        }
        return p;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }


    public Date getCreatedAt() {
        // Returns a copy so callers cannot change the stored Date.
        return createdAt == null ? null : new Date(createdAt.getTime());
    }

    public Date getUpdatedAt() {
        return updatedAt == null ? null : new Date(updatedAt.getTime());
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * Only keys present in the JSON overwrite fields, so a partial response keeps earlier values.
     * remotePath is taken from "path" only when none was set, and createdAt falls back to
     * updatedAt while still null. Parse errors are converted by MLExceptionHandler.parseJsonError
     * and thrown.
     */
    private void readMetadata(JSONObject ret) {
        try {
            if (ret.has("size")) {
                size = ret.getString("size");
            }
            if (ret.has("bytes")) {
                bytes = ret.getLong("bytes");
            }
            if (remotePath == null && ret.has("path")) {
                remotePath = ret.getString("path");
            }
            if (ret.has("is_dir")) {
                directory = ret.getBoolean("is_dir");
            }
            if (ret.has("createdAt")) {
                String str = ret.getString("createdAt");
                if (str != null) {
                    createdAt = MLUtils.stringToDate(str);
                }
            }
            if (ret.has("updatedAt")) {
                String str = ret.getString("updatedAt");
                if (str != null) {
                    updatedAt = MLUtils.stringToDate(str);
                    if (createdAt == null) {
                        createdAt = updatedAt;
                    }
                }
            }
            if (ret.has("hash")) {
                hash = ret.getString("hash");
            }
            if (ret.has("Content-Type")) {
                contentType = ret.getString("Content-Type");
            }
        } catch (JSONException e) {
            throw MLExceptionHandler.parseJsonError(e);
        }
    }

    /**
     * Also clears taskId, unlike updateMetadataOnly, which keeps the link to the task.
     */
    public void updateFromMetadata(JSONObject ret) {
        readMetadata(ret);
        dirty = false;
        taskId = null;
    }

    /**
     * Setting a local path counts as completed state: dirty and taskId are cleared along with it.
     */
    public void setLocalPath(String path) {
        dirty = false;
        taskId = null;
        localPath = path;
    }

    public void setTaskId(String taskId) {
        // Cancels and unregisters the operation under the current taskId before the new id
        // replaces it, so the old operation is not left running behind the new id.
        MLPrivateFileManager.cancel(this);
        this.taskId = taskId;
    }

    public void updateMetadataOnly(JSONObject ret) {
        readMetadata(ret);
        dirty = false;
    }

    public void refreshFromMove(MLPrivateFile sourceFile, JSONObject ret) {
        readMetadata(ret);
        dirty = false;
    }

    public void refreshFromCopy(MLPrivateFile sourceFile, JSONObject ret) {
        readMetadata(ret);
        dirty = false;
    }

    public void markDeleted(JSONObject ret) {
        deleted = true;
    }

    /**
     * Each call whose JSON has a "contents" array replaces children with a fresh list, even an
     * empty one; without that key the previous children stay.
     */
    public void readChildren(JSONObject ret) {
        readMetadata(ret);
        dirty = false;

        if (ret.has("contents")) {
            try {
                JSONArray _children = ret.getJSONArray("contents");
                int count = _children.length();
                children = new ArrayList<MLPrivateFile>();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        JSONObject _child = _children.getJSONObject(i);
                        boolean _isDir = _child.optBoolean("is_dir");
                        MLPrivateFile currentFile;
                        // Child paths are URL-decoded, so "a%20b.txt" becomes "a b.txt", and
                        // is_dir decides whether the child is built as a directory or a file.
                        String _remotePath = Uri.decode(_child.optString("path"));
                        if (_isDir) {
                            currentFile = MLPrivateFile.createDirectory(_remotePath);
                        } else {
                            currentFile = MLPrivateFile.createFile(_remotePath);
                        }
                        // Children are marked clean directly, since their metadata came from this
                        // same response.
                        currentFile.readMetadata(_child);
                        currentFile.dirty = false;
                        children.add(currentFile);
                    } //end for
                }// end if
            } catch (JSONException e) {
                throw MLExceptionHandler.parseJsonError(e);
            }
        }
    }

    public List<MLPrivateFile> getChildren() {
        // Read-only view of the current list; a later readChildren swaps in a new list, so views
        // taken earlier keep showing the old entries.
        return this.children == null ? null : Collections.unmodifiableList(this.children);
    }

    public boolean hasChildren() {
        return this.children != null && !this.children.isEmpty();
    }

    public int getType() {
        return type;
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public String toString() {
        return MLPrivateFile.class.getSimpleName() + " [size = " + size + " , bytes = " + bytes
                + " , path = " + remotePath + " , is_dir = " + directory + " , createdAt = "
                + createdAt + " , updatedAt = " + updatedAt + " , hash = " + hash
                + " , Content-Type = " + contentType + "]";
    }

    public boolean isDirty() {
        return dirty;
    }

    public String getSharedUrl() {
        return this.sharedUrl;
    }

    public String getSharedVisiblity() {
        return this.sharedVisibility;
    }

    String getTaskId() {
        return taskId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Uses the stored Content-Type first, then the extension after the last dot in remotePath
     * through MimeTypeMap, e.g. "pics/cat.png" gives "png"; no dot, or no match for the extension,
     * yields "application/octet-stream".
     */
    public String guessContentType() {
        String mimeType = contentType;
        if (TextUtils.isEmpty(contentType)) {
            if (getRemotePath() != null && getRemotePath().lastIndexOf(".") != -1) {
                String ext = getRemotePath().substring(getRemotePath().lastIndexOf(".") + 1);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
        }
        return TextUtils.isEmpty(mimeType) ? "application/octet-stream" : mimeType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

}
