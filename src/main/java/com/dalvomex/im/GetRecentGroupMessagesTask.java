/*
 * Fetches recent messages of one group for a user through the group service on an IMManager worker
 * thread. It posts the resulting list, or null with the ParrotException, to the caller's list
 * handler.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.MessageHistory;

class GetRecentGroupMessagesTask implements Runnable {

    final IMManager                   manager;
    final DataListHandler<MessageHistory>    handler;
    final String                      groupId;
    /**
     * Passed to the service as given; no range check is made here.
     */
    final long                        timestamp;
    /**
     * Filled from the limit argument of IMManager.getRecentGroupMessages; zero or negative values
     * reach the service unchanged.
     */
    final int                         count;
    final String                   userId;

    GetRecentGroupMessagesTask(IMManager manager, DataListHandler<MessageHistory> handler, String groupId, long timestamp, int count, String userId) {
        this.manager = manager;
        this.handler = handler;
        this.groupId = groupId;
        this.timestamp = timestamp;
        this.count = count;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            // Argument order is group id, timestamp, count, then user id, the same order in which
            // the constructor stores them.
            this.handler.postResponse(manager.handler, this.manager.groupService.getRecentGroupMessages(this.groupId, this.timestamp, this.count, this.userId), null);
        } catch (ParrotException e) {
            this.handler.postResponse(manager.handler, null, e);
        }
    }

}
