/*
 * Runnable that fetches the message history between userId and otherId from the personal service.
 * It posts the list, or null with the ParrotException, to the list callback on manager.handler.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.MessageHistory;

class GetStrangerMessagesTask implements Runnable {

    final IMManager manager;
    final DataListHandler<MessageHistory> handler;
    final String userId;
    final String otherId;
    final long timestamp;
    final int limit;

    GetStrangerMessagesTask(IMManager manager, DataListHandler<MessageHistory> handler, String userId, String otherId, long timestamp, int limit) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
        this.otherId = otherId;
        this.timestamp = timestamp;
        this.limit = limit;
    }

    @Override
    public void run() {
        try {
            // timestamp and limit reach getStrangerMessages unchanged; this task neither checks
            // nor clamps them.
            handler.postResponse(manager.handler, manager.personalService.getStrangerMessages(userId, otherId, timestamp, limit), null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
