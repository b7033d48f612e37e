/*
 * Socket.IO listener that passes a pushed message, the event's first argument, together with its
 * callback to service.dispatchMessage.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Message;

import io.socket.emitter.Emitter;

/**
 * Hands a chat message the server pushed to the callback.
 */
class MessageListener implements Emitter.Listener {
    final IMSocketService service;
    final DataHandler<Message> callback;

    MessageListener(IMSocketService service, DataHandler<Message> callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void call(Object... args) {
        service.dispatchMessage(args[0], callback);
    }
}
