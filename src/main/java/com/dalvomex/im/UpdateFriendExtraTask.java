/*
 * Runnable that saves extra JSON data that a user keeps about one friend, through the personal
 * service. It reports completion or the ParrotException through the handler on the manager's
 * handler.
 */
package com.dalvomex.im;

import org.json.JSONObject;

class UpdateFriendExtraTask implements Runnable {

    final IMManager manager;
    final DataHandler<Void> handler;
    final String userId;
    final String friendId;
    final JSONObject info;

    UpdateFriendExtraTask(IMManager manager, String userId, String friendId, JSONObject info, DataHandler<Void> handler) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
        this.friendId = friendId;
        this.info = info;
    }

    @Override
    public void run() {
        try {
            manager.personalService.updateFriendExtra(userId, friendId, info);
            // This is reached only after the update returned without an exception; null value and
            // null error mean success.
            handler.postResponse(manager.handler, null, null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
