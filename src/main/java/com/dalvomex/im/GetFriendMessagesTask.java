/*
 * Runnable that fetches the message history between userId and friendId from the personal service.
 * It posts the list, or null with the ParrotException, to the list callback on manager.handler.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.MessageHistory;

class GetFriendMessagesTask implements Runnable {

    final IMManager manager;
    final DataListHandler<MessageHistory> handler;
    final String userId;
    final String friendId;
    final long timestamp;
    final int limit;

    GetFriendMessagesTask(IMManager manager, DataListHandler<MessageHistory> handler, String userId, String friendId, long timestamp, int limit) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
        this.friendId = friendId;
        this.timestamp = timestamp;
        this.limit = limit;
    }

    @Override
    public void run() {
        try {
            // timestamp and limit reach getFriendMessages unchanged; this task neither checks nor
            // clamps them.
            handler.postResponse(manager.handler, manager.personalService.getFriendMessages(userId, friendId, timestamp, limit), null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
