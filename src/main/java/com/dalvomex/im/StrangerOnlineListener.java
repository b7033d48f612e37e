/*
 * FriendOnlineListener subclass that passes its service and callback through unchanged.
 */
package com.dalvomex.im;

class StrangerOnlineListener extends FriendOnlineListener {

    StrangerOnlineListener(IMSocketService service, DataHandler<String> callback) {
        super(service, callback);
    }
}
