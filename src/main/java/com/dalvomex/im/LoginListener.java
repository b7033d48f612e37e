/*
 * Socket.IO listener for the server's login answer. It posts either the client id or a
 * ParrotException to the callback through the service's callback handler.
 */
package com.dalvomex.im;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

/**
 * The server's answer to the auth of the connection: {"success": true, "client": id} or the error.
 */
class LoginListener implements Emitter.Listener {
    final IMSocketService service;
    final DataHandler<String> callback;

    LoginListener(IMSocketService service, DataHandler<String> callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void call(Object... args) {
        JSONObject answer = (JSONObject) args[0];
        // A missing "success" field reads as false. In that case a missing errorCode becomes 0 and
        // a missing errorMessage becomes an empty string.
        if (answer.optBoolean("success")) {
            callback.postResponse(service.callbackHandler, answer.optString("client"), null);
        } else {
            callback.postResponse(service.callbackHandler, null,
                    new ParrotException(answer.optInt("errorCode"), answer.optString("errorMessage")));
        }
    }
}
