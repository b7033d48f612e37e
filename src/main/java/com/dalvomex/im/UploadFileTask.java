/*
 * Uploads a file through owner.personalService without a key, then posts the returned string onto
 * owner.handler, or a null result with the ParrotException if the upload fails.
 */
package com.dalvomex.im;

import java.io.File;

class UploadFileTask implements Runnable {
    final IMManager owner;
    final DataHandler handler;
    final File file;

    UploadFileTask(IMManager owner, DataHandler handler, File file) {
        this.owner = owner;
        this.handler = handler;
        this.file = file;
    }

    @Override
    public void run() {
        try {
            // Passes a null key; UploadFileWithKeyTask passes its own key instead.
            String url = owner.personalService.uploadFile(file, null);
            handler.postResponse(owner.handler, url, null);
        } catch (ParrotException e) {
            handler.postResponse(owner.handler, null, e);
        }
    }
}
