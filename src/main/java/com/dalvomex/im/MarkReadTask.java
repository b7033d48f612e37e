package com.dalvomex.im;

import com.dalvomex.utils.JSONBuilder;

class MarkReadTask implements Runnable {

    final IMManager manager;
    final DataHandler<Void> handler;
    final String userId;

    MarkReadTask(IMManager manager, String userId, DataHandler<Void> handler) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            manager.roomService.setOrUpdateAttributes(userId, new JSONBuilder().putAlways("unread", 0).build());
            handler.postResponse(manager.handler, null, null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
