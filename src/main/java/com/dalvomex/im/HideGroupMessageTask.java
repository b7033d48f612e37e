/*
 * Hides a user's messages in a group, with a timestamp, by calling the group service on an
 * IMManager worker thread. It posts a null result on success, or the ParrotException on failure,
 * to the caller's handler.
 */
package com.dalvomex.im;

class HideGroupMessageTask implements Runnable {

    final IMManager                   manager;
    final String                      userId;
    final String                      groupId;
    final long                        timestamp;
    final DataHandler<Void>           handler;

    HideGroupMessageTask(IMManager manager, String userId, String groupId, long timestamp, DataHandler<Void> handler) {
        this.manager = manager;
        this.userId = userId;
        this.groupId = groupId;
        this.timestamp = timestamp;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // The service takes the group id before the user id, the reverse of this task's
            // constructor order.
            this.manager.groupService.hiddenGroupMessage(this.groupId, this.userId, this.timestamp);
            this.handler.postResponse(this.manager.handler, null, null);
        } catch (ParrotException e) {
            this.handler.postResponse(this.manager.handler, null, e);
        }

    }

}
