/*
 * Hides a user's chat record with a friend, up to the given timestamp, by calling the personal
 * service on an IMManager worker thread. It posts a null result on success, or the ParrotException
 * on failure, to the caller's handler.
 */
package com.dalvomex.im;

class HideFriendChatRecordTask implements Runnable {

    final IMManager                   manager;
    final String                      userId;
    final String                      friendId;
    final long                        timestamp;
    final DataHandler<Void>           handler;

    HideFriendChatRecordTask(IMManager manager, String userId, String friendId, long timestamp,
                             DataHandler<Void> handler) {
        this.manager = manager;
        this.userId = userId;
        this.friendId = friendId;
        this.timestamp = timestamp;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // Arguments go in constructor order: user id, friend id, timestamp.
            this.manager.personalService.hiddenFriendChatRecord(this.userId, this.friendId, this.timestamp);
            this.handler.postResponse(this.manager.handler, null, null);
        } catch (ParrotException e) {
            this.handler.postResponse(this.manager.handler, null, e);
        }
    }

}
