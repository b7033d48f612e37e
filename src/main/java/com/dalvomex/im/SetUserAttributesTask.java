/*
 * Sets the attributes for key through the personal service's setAttributes, off the caller's
 * thread. It then posts a null result, or the ParrotException it threw, through the DataHandler on
 * the manager's Android handler.
 */
package com.dalvomex.im;

import org.json.JSONObject;

class SetUserAttributesTask implements Runnable {
    final IMManager service;
    final String key;
    final JSONObject attributes;
    final DataHandler handler;

    SetUserAttributesTask(IMManager service, String key, JSONObject attributes, DataHandler handler) {
        this.service = service;
        this.key = key;
        this.attributes = attributes;
        this.handler = handler;
    }

    @Override
    public void run() {
        ParrotException exception = null;
        try {
            service.personalService.setAttributes(key, attributes);
        } catch (ParrotException e) {
            exception = e;
        }
        // A null result with a null exception means success, since the call returns nothing.
        handler.postResponse(service.handler, null, exception);
    }
}
