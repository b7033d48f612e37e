/*
 * Runnable that fetches a group's recent messages from the group service. It posts the list, or
 * null with the ParrotException, to the list callback on manager.handler.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.MessageHistory;

class GetGroupMessagesTask implements Runnable {

    final IMManager manager;
    final DataListHandler<MessageHistory> handler;
    final String userId;
    final String groupId;
    final long timestamp;
    final int limit;

    GetGroupMessagesTask(IMManager manager, DataListHandler<MessageHistory> handler, String userId, String groupId, long timestamp, int limit) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
        this.groupId = groupId;
        this.timestamp = timestamp;
        this.limit = limit;
    }

    @Override
    public void run() {
        try {
            // userId is passed last here, after groupId, timestamp and limit, unlike the
            // constructor's order; timestamp and limit go through unchanged.
            handler.postResponse(manager.handler, manager.groupService.getRecentGroupMessages(groupId, timestamp, limit, userId), null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
