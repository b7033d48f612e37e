/*
 * Runnable that fetches FriendInfo for the pair userId and friendId from the personal service. It
 * posts the result with a null error, or null data with the ParrotException, to the callback on
 * manager.handler.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.FriendInfo;

class GetFriendInfoTask implements Runnable {

    final IMManager manager;
    final DataHandler<FriendInfo> handler;
    final String userId;
    final String friendId;

    GetFriendInfoTask(IMManager manager, DataHandler<FriendInfo> handler, String userId, String friendId) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
        this.friendId = friendId;
    }

    @Override
    public void run() {
        try {
            handler.postResponse(manager.handler, manager.personalService.getFriendInfo(userId, friendId), null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
