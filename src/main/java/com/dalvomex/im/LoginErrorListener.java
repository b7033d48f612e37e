/*
 * Reuses ConnectErrorListener, so a login error reaches the callback as an "Unable to connect"
 * ParrotException.
 */
package com.dalvomex.im;

class LoginErrorListener extends ConnectErrorListener {

    LoginErrorListener(IMSocketService service, DataHandler<String> callback) {
        super(service, callback);
    }
}
