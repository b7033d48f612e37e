/*
 * Clears a friend's unread count by writing unread 0 into the friend's attributes through the
 * personal service. It then reports null values on success, or the ParrotException instead,
 * through the manager's handler.
 */
package com.dalvomex.im;

import com.dalvomex.utils.JSONBuilder;

class MarkReadTask implements Runnable {

    final IMManager manager;
    final DataHandler<Void> handler;
    final String userId;
    final String friendId;

    MarkReadTask(IMManager manager, String userId, String friendId, DataHandler<Void> handler) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
        this.friendId = friendId;
    }

    @Override
    public void run() {
        try {
            manager.personalService.updateFriendExtra(userId, friendId, new JSONBuilder().putAlways("unread", 0).build());
            // Success is posted only after the update has returned.
            handler.postResponse(manager.handler, null, null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
