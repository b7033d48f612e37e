/*
 * FriendOnlineListener subclass that passes its service and callback through unchanged.
 */
package com.dalvomex.im;

class StrangerOfflineListener extends FriendOnlineListener {

    StrangerOfflineListener(IMSocketService service, DataHandler<String> callback) {
        super(service, callback);
    }
}
