package com.dalvomex.im;

import io.socket.emitter.Emitter;

/**
 * Hands the id in a presence event to the callback.
 */
class FriendOnlineListener implements Emitter.Listener {
    final IMSocketService service;
    final DataHandler<String> callback;

    FriendOnlineListener(IMSocketService service, DataHandler<String> callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void call(Object... args) {
        service.dispatchString(String.valueOf(args[0]), callback);
    }
}
