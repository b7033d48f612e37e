/*
 * Fetches a user's friend list from the personal service on an IMManager worker thread. It posts
 * the list to the caller's list handler, together with the manager's Android Handler, or posts
 * null with the ParrotException on failure.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Friend;

class GetFriendsTask implements Runnable {

    final IMManager                         manager;
    final DataListHandler<Friend> handler;
    final String                            userId;

    GetFriendsTask(IMManager manager, DataListHandler<Friend> handler, String userId) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            this.handler.postResponse(manager.handler, this.manager.personalService.getFriends(this.userId), null);
        } catch (ParrotException e) {
            this.handler.postResponse(manager.handler, null, e);
        }
    }

}
