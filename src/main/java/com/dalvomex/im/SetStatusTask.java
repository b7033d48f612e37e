/*
 * Runnable that saves an integer status as the group's "status" attribute through the group
 * service. It then reports to the handler: null and null on success, or the ParrotException.
 */
package com.dalvomex.im;

import com.dalvomex.utils.JSONBuilder;

class SetStatusTask implements Runnable {

    final IMManager manager;
    final DataHandler<Void> handler;
    final String groupId;
    final int status;

    SetStatusTask(IMManager manager, String groupId, int status, DataHandler<Void> handler) {
        this.manager = manager;
        this.handler = handler;
        this.groupId = groupId;
        this.status = status;
    }

    @Override
    public void run() {
        try {
            manager.groupService.setOrUpdateAttributes(groupId, new JSONBuilder().putAlways("status", status).build());
            // A Void task has no value to return, so null for both value and error means success.
            handler.postResponse(manager.handler, null, null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
