/*
 * Runnable that sets the group's "unread" attribute to 0 through the group service. It then posts
 * to the callback on manager.handler: null data and a null error on success, or the
 * ParrotException that was thrown.
 */
package com.dalvomex.im;

import com.dalvomex.utils.JSONBuilder;

class ClearUnreadTask implements Runnable {

    final IMManager manager;
    final DataHandler<Void> handler;
    final String groupId;

    ClearUnreadTask(IMManager manager, String groupId, DataHandler<Void> handler) {
        this.manager = manager;
        this.handler = handler;
        this.groupId = groupId;
    }

    @Override
    public void run() {
        try {
            manager.groupService.setOrUpdateAttributes(groupId, new JSONBuilder().putAlways("unread", 0).build());
            handler.postResponse(manager.handler, null, null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
