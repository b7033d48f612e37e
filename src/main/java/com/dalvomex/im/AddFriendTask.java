/*
 * A background job that asks the personal service to add friendId for userId, then reports the
 * outcome through the DataHandler on the manager's Android handler.
 */
package com.dalvomex.im;

class AddFriendTask implements Runnable {
    final IMManager service;
    final String userId;
    final String friendId;
    final DataHandler handler;

    AddFriendTask(IMManager service, String userId, String friendId, DataHandler handler) {
        this.service = service;
        this.userId = userId;
        this.friendId = friendId;
        this.handler = handler;
    }

    @Override
    public void run() {
        ParrotException exception = null;
        try {
            service.personalService.addFriend(userId, friendId);
        } catch (ParrotException e) {
            exception = e;
        }
        // The result is always null. Only a ParrotException reaches onError; any other exception
        // leaves run without a callback.
        handler.postResponse(service.handler, null, exception);
    }
}
