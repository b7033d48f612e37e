/*
 * Follows the same flow as UploadFileTask but passes the given key to uploadFile. On success the
 * returned string is posted as the result on owner.handler; on ParrotException a null result is
 * posted with the error.
 */
package com.dalvomex.im;

import java.io.File;

class UploadFileWithKeyTask implements Runnable {
    final IMManager owner;
    final DataHandler handler;
    final File file;
    final String key;

    UploadFileWithKeyTask(IMManager owner, DataHandler handler, File file, String key) {
        this.owner = owner;
        this.handler = handler;
        this.file = file;
        this.key = key;

    }

    @Override
    public void run() {
        try {
            String url = owner.personalService.uploadFile(file, key);
            handler.postResponse(owner.handler, url, null);
        } catch (ParrotException e) {
            handler.postResponse(owner.handler, null, e);
        }
    }
}
