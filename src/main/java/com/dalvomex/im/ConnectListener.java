package com.dalvomex.im;

import com.dalvomex.MLLog;

import io.socket.emitter.Emitter;

/**
 * Logs the connection that a login waits on; the server answers it with "login".
 */
class ConnectListener implements Emitter.Listener {
    final IMSocketService service;

    ConnectListener(IMSocketService service) {
        this.service = service;
    }

    @Override
    public void call(Object... args) {
        MLLog.d(IMSocketService.TAG, "connected");
    }
}
