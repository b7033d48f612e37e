/*
 * Socket.IO listener that turns a connect error into a ParrotException and posts it through the
 * service's callback handler; the data it posts is always null.
 */
package com.dalvomex.im;

import io.socket.emitter.Emitter;

/**
 * Hands a failed connection attempt to the callback as a ParrotException.
 */
class ConnectErrorListener implements Emitter.Listener {
    final IMSocketService service;
    final DataHandler<?> callback;

    ConnectErrorListener(IMSocketService service, DataHandler<?> callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void call(Object... args) {
        // With no arguments the cause is an empty string; a null first argument gives the text
        // "null".
        String cause = args.length > 0 ? String.valueOf(args[0]) : "";
        callback.postResponse(service.callbackHandler, null, new ParrotException("Unable to connect: " + cause));
    }
}
