/*
 * Sends a message to a group through the manager's group service and reports to the handler
 * through the manager's handler: null values on success, the ParrotException on failure.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Message;

class SendMessageTask implements Runnable {

    final IMManager manager;
    final DataHandler<Void> handler;
    final String groupId;
    final Message message;

    SendMessageTask(IMManager manager, String groupId, Message message, DataHandler<Void> handler) {
        this.manager = manager;
        this.handler = handler;
        this.groupId = groupId;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            manager.groupService.sendMessage(groupId, message);
            handler.postResponse(manager.handler, null, null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
