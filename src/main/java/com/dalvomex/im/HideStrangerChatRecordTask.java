/*
 * Hides a user's chat record with a stranger, with a timestamp, by calling the personal service on
 * an IMManager worker thread. It posts a null result on success, or the ParrotException on
 * failure, to the caller's handler.
 */
package com.dalvomex.im;

class HideStrangerChatRecordTask implements Runnable {

    final IMManager                   manager;
    final String                      userId;
    final String                      strangerId;
    final long                        timestamp;
    final DataHandler<Void>           handler;

    HideStrangerChatRecordTask(IMManager manager, String userId, String strangerId, long timestamp,
                               DataHandler<Void> handler) {
        this.manager = manager;
        this.userId = userId;
        this.strangerId = strangerId;
        this.timestamp = timestamp;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // Arguments go in constructor order: user id, stranger id, timestamp.
            this.manager.personalService.hiddenStrangerChatRecord(this.userId, this.strangerId, this.timestamp);
            this.handler.postResponse(this.manager.handler, null, null);
        } catch (ParrotException e) {
            this.handler.postResponse(this.manager.handler, null, e);
        }
    }

}
