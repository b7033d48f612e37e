/*
 * Runnable that saves a JSON object as a group's attributes through the group service, then
 * reports success or the ParrotException to the handler.
 */
package com.dalvomex.im;

import org.json.JSONObject;

class UpdateGroupExtraTask implements Runnable {

    final IMManager manager;
    final DataHandler<Void> handler;
    final String groupId;
    final JSONObject extra;

    UpdateGroupExtraTask(IMManager manager, String groupId, JSONObject extra, DataHandler<Void> handler) {
        this.manager = manager;
        this.handler = handler;
        this.groupId = groupId;
        this.extra = extra;
    }

    @Override
    public void run() {
        try {
            // The same call that SetStatusTask uses, here with caller-supplied attributes instead
            // of a single "status" key.
            manager.groupService.setOrUpdateAttributes(groupId, extra);
            handler.postResponse(manager.handler, null, null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
