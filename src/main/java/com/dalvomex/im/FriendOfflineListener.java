/*
 * Reuses the online listener's call, so the offline id reaches its callback the same way.
 */
package com.dalvomex.im;

class FriendOfflineListener extends FriendOnlineListener {

    FriendOfflineListener(IMSocketService service, DataHandler<String> callback) {
        super(service, callback);
    }
}
