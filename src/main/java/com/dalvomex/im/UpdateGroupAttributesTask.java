/*
 * The POST counterpart of SetGroupAttributesTask. key is passed as the groupId to
 * IMGroupService.setOrUpdateAttributes, which sends the wrapped attributes with POST rather than
 * PUT. A null result or the caught exception is then posted to the handler.
 */
package com.dalvomex.im;

import org.json.JSONObject;

class UpdateGroupAttributesTask implements Runnable {
    final IMManager service;
    final String key;
    final JSONObject attributes;
    final DataHandler handler;

    UpdateGroupAttributesTask(IMManager service, String key, JSONObject attributes, DataHandler handler) {
        this.service = service;
        this.key = key;
        this.attributes = attributes;
        this.handler = handler;
    }

    @Override
    public void run() {
        ParrotException exception = null;
        try {
            service.groupService.setOrUpdateAttributes(key, attributes);
        } catch (ParrotException e) {
            exception = e;
        }
        // Only ParrotException is caught; any other exception ends run without a callback.
        handler.postResponse(service.handler, null, exception);
    }
}
