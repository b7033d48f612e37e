/*
 * Robolectric tests of MLPrivateFileManager against a StubServer: uploads, metadata, write
 * conflicts, downloads, paged folder listing, single and batch move, copy and delete, storage
 * usage and cancelling. Every call is asynchronous, so each test hands in callbacks built by
 * Outcome and blocks in await until one fires. setUp starts a fresh server and initializes
 * DalvoMex against it for each test, so every test begins with an empty remote store. The upload
 * and list helpers wrap the common calls and assert that they succeeded.
 */
package com.dalvomex;

import android.app.Application;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLServerException;
import com.dalvomex.sdk.FileTaskFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.dalvomex.Waiter.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MLPrivateFileTest {
    private StubServer server;
    private Application app;

    /** What a callback was handed. */
    private static class Outcome {
        /**
         * Volatile because await polls it from the test thread while a callback may set it
         * elsewhere; finish writes value and error before done, so a reader that sees done true
         * also sees them.
         */
        volatile boolean done;
        MLException error;
        Object value;
        /**
         * Each value an upload or download reports, in order; tests check that the last one is
         * 100.
         */
        final List<Integer> progress = new ArrayList<Integer>();

        SaveCallback save() {
            return new SaveCallback() {
                @Override
                public void done(MLException e) {
                    finish(null, e);
                }
            };
        }

        ProgressCallback progress() {
            return new ProgressCallback() {
                @Override
                public boolean onProgress(int value) {
                    progress.add(value);
                    return true;
                }
            };
        }

        void finish(Object result, MLException e) {
            value = result;
            error = e;
            done = true;
        }

        Outcome await() throws Exception {
            // waitFor polls the flag; one Outcome serves one call, since done is never reset.
            waitFor(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        DalvoMex.initialize(app, "app", "key", server.restUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadReadBackAndDownload() throws Exception {
        MLPrivateFile file = MLPrivateFile.createFile(local("a.txt", "文件内容".getBytes("UTF-8")), "/docs/a.txt");
        Outcome saved = new Outcome();
        MLPrivateFileManager.saveInBackground(file, true, saved.save(), saved.progress());
        assertNull(saved.await().error);
        assertEquals(100, (int) saved.progress.get(saved.progress.size() - 1));
        // The content type is derived for the .txt upload, and a completed save clears the dirty
        // flag.
        assertEquals("text/plain", file.getContentType());
        assertFalse(file.isDirty());

        // No leading slash here, yet it names the same file: its metadata carries the uploaded
        // hash.
        MLPrivateFile remote = MLPrivateFile.createFile("docs/a.txt");
        Outcome meta = new Outcome();
        MLPrivateFileManager.getMetaDataInBackground(remote, false, new GetMetaDataCallback() {
            @Override
            public void done(MLPrivateFile f, MLException e) {
                meta.finish(f, e);
            }
        });
        assertNull(meta.await().error);
        assertEquals(file.getHash(), remote.getHash());
        assertFalse(remote.isDirectory());
        assertTrue(remote.getUpdatedAt() != null);

        Outcome kept = new Outcome();
        MLPrivateFileManager.saveInBackground(file, FileTaskFactory.STRATEGY_KEEP, false, kept.save(), null);
        // STRATEGY_KEEP refuses to replace the existing file, which is reported as HTTP 409.
        assertEquals(409, ((MLServerException) kept.await().error).getHttpStatusCode());

        String out = new File(app.getCacheDir(), "out.txt").getPath();
        Outcome toPath = new Outcome();
        // Downloading to an explicit path returns that path, writes the bytes there and records it
        // as the file's local path.
        MLPrivateFileManager.getDataInBackground(remote, out, download(toPath), toPath.progress());
        assertEquals(out, toPath.await().value);
        assertEquals("文件内容", new String(Files.readAllBytes(new File(out).toPath()), "UTF-8"));
        assertEquals(out, remote.getLocalPath());
        assertEquals(100, (int) toPath.progress.get(toPath.progress.size() - 1));

        Outcome toFolder = new Outcome();
        // Given only a remote path, the file lands under filesDir/files plus that path, the folder
        // DalvoMex serves as "files".
        MLPrivateFileManager.getDataWithPathInBackground(MLPrivateFile.createFile("x"), "/docs/a.txt", download(toFolder), null);
        assertEquals(new File(app.getFilesDir(), "files/docs/a.txt").getPath(), toFolder.await().value);

        Outcome missing = new Outcome();
        MLPrivateFileManager.getDataInBackground(MLPrivateFile.createFile("/none.txt"), download(missing), null);
        // A missing remote file fails with code 404.
        assertEquals(404, missing.await().error.getCode());
    }

    @Test
    public void foldersListInPagesAndEntriesMoveCopyDeleteAlone() throws Exception {
        Outcome made = new Outcome();
        MLPrivateFile folder = MLPrivateFile.createDirectory("/f");
        MLPrivateFileManager.createDirectoryInBackground(folder, made.save());
        assertNull(made.await().error);
        assertTrue(folder.isDirectory());
        for (String name : Arrays.asList("1", "2", "3")) {
            upload("/f/" + name, name);
        }

        MLPrivateFile page = MLPrivateFile.createDirectory("/f");
        // The same object is listed twice and each call replaces its children: limit 2 at offset 0
        // gives /f/1 and /f/2, offset 2 gives /f/3.
        list(page, 2, 0);
        assertEquals(Arrays.asList("/f/1", "/f/2"), paths(page.getChildren()));
        list(page, 2, 2);
        assertEquals(Arrays.asList("/f/3"), paths(page.getChildren()));

        MLPrivateFile moved = MLPrivateFile.createFile("/g/1");
        Outcome move = new Outcome();
        MLPrivateFileManager.moveInBackground(MLPrivateFile.createFile("/f/1"), moved, false, move.save());
        assertNull(move.await().error);
        assertEquals("/g/1", moved.getRemotePath());
        Outcome copy = new Outcome();
        MLPrivateFileManager.copyInBackground(MLPrivateFile.createFile("/f/2"), MLPrivateFile.createFile("/f/3"), false, copy.save());
        // Copying onto an existing file without overwrite fails with 409; with overwrite, /f/3
        // takes the content "2" of /f/2.
        assertEquals(409, copy.await().error.getCode());
        Outcome overwrite = new Outcome();
        MLPrivateFileManager.copyInBackground(MLPrivateFile.createFile("/f/2"), MLPrivateFile.createFile("/f/3"), true, overwrite.save());
        assertNull(overwrite.await().error);
        MLPrivateFile deleted = MLPrivateFile.createFile("/g/1");
        Outcome delete = new Outcome();
        MLPrivateFileManager.deleteInBackground(deleted, deleteCallback(delete));
        assertNull(delete.await().error);
        assertTrue(deleted.isDeleted());

        // Once /f/1 has moved away two entries remain, so offset 2 yields no children.
        list(page, 10, 0);
        assertEquals(Arrays.asList("/f/2", "/f/3"), paths(page.getChildren()));
        list(page, 10, 2);
        assertFalse(page.hasChildren());
        // Usage counts files and bytes: /f/2 and /f/3, one byte each after the overwrite, give 2
        // and 2, so the folders are not counted.
        assertEquals(2, usage()[0]);
        assertEquals(2, usage()[1]);
    }

    @Test
    public void batchesMoveCopyAndDeleteEveryEntry() throws Exception {
        // One byte and two bytes, so the totals can be traced: copying gives 4 files of 6 bytes,
        // moving keeps 4, and deleting the copies leaves /d/1 and /d/2 with 3 bytes.
        upload("/b/1", "1");
        upload("/b/2", "22");
        Outcome copy = new Outcome();
        MLPrivateFileManager.copyAllInBackground(files("/b/1", "/b/2"), files("/c/1", "/c/2"), new BatchCopyFileCallback() {
            @Override
            public void done(MLException e) {
                copy.finish(null, e);
            }
        });
        assertNull(copy.await().error);
        Outcome move = new Outcome();
        List<MLPrivateFile> targets = files("/d/1", "/d/2");
        MLPrivateFileManager.moveAllInBackground(files("/b/1", "/b/2"), targets, new BatchMoveFileCallback() {
            @Override
            public void done(MLException e) {
                move.finish(null, e);
            }
        });
        assertNull(move.await().error);
        // The batch move updates the target objects, leaving them not dirty.
        assertFalse(targets.get(1).isDirty());
        assertEquals(4, usage()[0]);

        List<MLPrivateFile> gone = files("/c/1", "/c/2");
        Outcome delete = new Outcome();
        MLPrivateFileManager.deleteAllInBackground(gone, deleteCallback(delete));
        assertNull(delete.await().error);
        assertTrue(gone.get(0).isDeleted() && gone.get(1).isDeleted());
        assertEquals(2, usage()[0]);
        assertEquals(3, usage()[1]);

        Outcome uneven = new Outcome();
        // One source against no targets: lists of different lengths end in an error.
        MLPrivateFileManager.moveAllInBackground(files("/d/1"), files(), new BatchMoveFileCallback() {
            @Override
            public void done(MLException e) {
                uneven.finish(null, e);
            }
        });
        assertTrue(uneven.await().error != null);
    }

    @Test
    public void cancelStopsTransfers() throws Exception {
        // 64 MiB of zeros keeps the upload running long enough for cancel, called from the first
        // progress report, to stop it.
        byte[] big = new byte[64 * 1024 * 1024];
        MLPrivateFile file = MLPrivateFile.createFile(local("big.bin", big), "/big.bin");
        Outcome saved = new Outcome();
        MLPrivateFileManager.saveInBackground(file, saved.save(), new ProgressCallback() {
            @Override
            public boolean onProgress(int progress) {
                MLPrivateFileManager.cancel(file);
                return true;
            }
        });
        // The cancelled upload reports an error mentioning "cancelled" and leaves nothing remote,
        // so metadata fails with 404.
        assertTrue(saved.await().error.getMessage().contains("cancelled"));
        Outcome meta = new Outcome();
        MLPrivateFileManager.getMetaDataInBackground(MLPrivateFile.createFile("/big.bin"), false, new GetMetaDataCallback() {
            @Override
            public void done(MLPrivateFile f, MLException e) {
                meta.finish(f, e);
            }
        });
        assertEquals(404, meta.await().error.getCode());

        // ISO-8859-1 maps each byte to one character and back, so this uploads the same 64 MiB.
        upload("/big.bin", new String(big, "ISO-8859-1"));
        Outcome loaded = new Outcome();
        MLPrivateFileManager.getDataInBackground(MLPrivateFile.createFile("/big.bin"), download(loaded), new ProgressCallback() {
            @Override
            public boolean onProgress(int progress) {
                // The no-argument cancel, called during the download, stops it too, and no partial
                // file remains at the default location.
                MLPrivateFileManager.cancel();
                return true;
            }
        });
        assertTrue(loaded.await().error.getMessage().contains("cancelled"));
        assertFalse(new File(app.getFilesDir(), "files/big.bin").exists());
    }

    private void upload(String remotePath, String content) throws Exception {
        Outcome saved = new Outcome();
        // Slashes become underscores to give a flat cache file name, e.g. "/f/1" becomes "_f_1".
        String name = remotePath.replace('/', '_');
        // ISO-8859-1 turns each character into one byte, so the sizes in usage equal the string
        // lengths.
        MLPrivateFileManager.saveInBackground(MLPrivateFile.createFile(local(name, content.getBytes("ISO-8859-1")), remotePath),
                saved.save(), null);
        assertNull(saved.await().error);
    }

    private void list(MLPrivateFile directory, int limit, int offset) throws Exception {
        Outcome listed = new Outcome();
        // This limit and offset form fills the directory object's children with that page.
        MLPrivateFileManager.getMetaDataInBackground(directory, limit, offset, new GetMetaDataCallback() {
            @Override
            public void done(MLPrivateFile f, MLException e) {
                listed.finish(f, e);
            }
        });
        assertNull(listed.await().error);
    }

    private long[] usage() throws Exception {
        Outcome usage = new Outcome();
        MLPrivateFileManager.getUsageInBackground(new GetUsageCallback() {
            @Override
            public void done(long fileCount, long bytes, MLException e) {
                usage.finish(new long[]{fileCount, bytes}, e);
            }
        });
        // value holds {fileCount, bytes}, read by the tests at index 0 and 1.
        return (long[]) usage.await().value;
    }

    private static DownloadCallback download(Outcome outcome) {
        return new DownloadCallback() {
            @Override
            public void done(String localPath, MLException e) {
                outcome.finish(localPath, e);
            }
        };
    }

    private static DeleteCallback deleteCallback(Outcome outcome) {
        return new DeleteCallback() {
            @Override
            public void done(MLException e) {
                outcome.finish(null, e);
            }
        };
    }

    private static List<MLPrivateFile> files(String... paths) {
        List<MLPrivateFile> result = new ArrayList<MLPrivateFile>();
        for (String path : paths) {
            result.add(MLPrivateFile.createFile(path));
        }
        return result;
    }

    private static List<String> paths(List<MLPrivateFile> files) {
        List<String> result = new ArrayList<String>();
        for (MLPrivateFile file : files) {
            result.add(file.getRemotePath());
        }
        return result;
    }

    /**
     * Writes the bytes to a file in the cache directory and returns its path for createFile.
     */
    private String local(String name, byte[] content) throws IOException {
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file.getPath();
    }
}
