package com.dalvomex.im;

import io.socket.emitter.Emitter;

/**
 * Tells the callback that the socket is connected (or disconnected, for DisconnectListener).
 */
class ConnectHandlerListener implements Emitter.Listener {
    final IMSocketService service;
    final DataHandler<Void> callback;

    ConnectHandlerListener(IMSocketService service, DataHandler<Void> callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void call(Object... args) {
        callback.postResponse(service.callbackHandler, null, null);
    }
}
