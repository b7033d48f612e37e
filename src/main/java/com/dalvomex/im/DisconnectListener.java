/*
 * Reuses the parent's call, posting null data and a null error on disconnect.
 */
package com.dalvomex.im;

class DisconnectListener extends ConnectHandlerListener {

    DisconnectListener(IMSocketService service, DataHandler<Void> callback) {
        super(service, callback);
    }
}
