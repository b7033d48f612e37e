/*
 * Socket.IO ack for a sent message. It always posts null data, with a null error on success.
 */
package com.dalvomex.im;

import io.socket.client.Ack;

import org.json.JSONObject;

/**
 * The server's ack of a message said: {"success": true, ...} or the error.
 */
class SayAckListener implements Ack {
    final IMSocketService service;
    final DataHandler<Void> callback;

    SayAckListener(IMSocketService service, DataHandler<Void> callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void call(Object... args) {
        // No argument, or one that is not JSON, is read as an empty object, which fails with code
        // 0 and an empty message.
        JSONObject answer = args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : new JSONObject();
        ParrotException error = answer.optBoolean("success") ? null
                : new ParrotException(answer.optInt("errorCode"), answer.optString("errorMessage"));
        callback.postResponse(service.callbackHandler, null, error);
    }
}
