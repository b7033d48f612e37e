/*
 * Socket.IO listener that reports a login timeout. It ignores its arguments and posts null data
 * with a ParrotException carrying MLException.TIMEOUT (124).
 */
package com.dalvomex.im;

import com.dalvomex.exception.MLException;

import io.socket.emitter.Emitter;

class LoginTimeoutListener implements Emitter.Listener {
    final IMSocketService service;
    final DataHandler<String> callback;

    LoginTimeoutListener(IMSocketService service, DataHandler<String> callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void call(Object... args) {
        callback.postResponse(service.callbackHandler, null, new ParrotException(MLException.TIMEOUT, "Login timed out."));
    }
}
