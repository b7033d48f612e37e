/*
 * Calls owner.personalService.removeFriend with the user and friend ids when run, then posts onto
 * owner.handler either a null result on success or the caught ParrotException as the error.
 */
package com.dalvomex.im;

class RemoveFriendTask implements Runnable {

    final IMManager owner;
    final String userId;
    final String friendId;
    final DataHandler handler;

    RemoveFriendTask(IMManager owner, String userId, String friendId, DataHandler handler) {
        this.owner = owner;
        this.userId = userId;
        this.friendId = friendId;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            owner.personalService.removeFriend(userId, friendId);
            handler.postResponse(owner.handler, null, null);
        } catch (ParrotException e) {
            handler.postResponse(owner.handler, null, e);
        }
    }
}
