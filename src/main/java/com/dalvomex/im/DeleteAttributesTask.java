/*
 * Deletes the attributes stored under key through the personal service, off the caller's thread.
 * It then posts a null result or the caught ParrotException to the handler.
 */
package com.dalvomex.im;

class DeleteAttributesTask implements Runnable {
    final IMManager service;
    final String key;
    final DataHandler handler;

    DeleteAttributesTask(IMManager service, String key, DataHandler handler) {
        this.service = service;
        this.key = key;
        this.handler = handler;
    }

    @Override
    public void run() {
        ParrotException exception = null;
        try {
            service.personalService.deleteAttributes(key);
        } catch (ParrotException e) {
            exception = e;
        }
        // onSuccess receives null because the delete returns nothing.
        handler.postResponse(service.handler, null, exception);
    }
}
