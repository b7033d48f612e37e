/*
 * Socket.IO listener for an acknowledgement event. It hands the event's first argument, together
 * with the Ack callback, to service.dispatchAck.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Ack;

import io.socket.emitter.Emitter;

class AckListener implements Emitter.Listener {
    final IMSocketService service;
    final DataHandler<Ack> callback;

    AckListener(IMSocketService service, DataHandler<Ack> callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void call(Object... args) {
        service.dispatchAck(args[0], callback);
    }
}
