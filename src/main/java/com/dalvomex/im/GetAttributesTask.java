/*
 * Fetches the attributes for key from the personal service and delivers the JSONObject through the
 * handler on the manager's Android handler.
 */
package com.dalvomex.im;

import org.json.JSONObject;

class GetAttributesTask implements Runnable {
    final IMManager service;
    final DataHandler handler;
    final String key;

    GetAttributesTask(IMManager service, DataHandler handler, String key) {
        this.service = service;
        this.handler = handler;
        this.key = key;
    }

    @Override
    public void run() {
        ParrotException exception = null;
        // Stays null when the call throws, so the failure path posts a null result together with
        // the exception and onError runs.
        JSONObject json = null;
        try {
            json = service.personalService.getAttributes(key);
        } catch (ParrotException e) {
            exception = e;
        }
        handler.postResponse(service.handler, json, exception);
    }
}
