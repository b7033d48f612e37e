/*
 * Runnable that fetches the extra JSON kept for the pair userId and friendId from the personal
 * service. It posts the JSON with a null error, or null data with the ParrotException, to the
 * callback on manager.handler.
 */
package com.dalvomex.im;

import org.json.JSONObject;

class GetFriendExtraTask implements Runnable {

    final IMManager manager;
    final DataHandler<JSONObject> handler;
    final String userId;
    final String friendId;

    GetFriendExtraTask(IMManager manager, DataHandler<JSONObject> handler, String userId, String friendId) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
        this.friendId = friendId;
    }

    @Override
    public void run() {
        try {
            handler.postResponse(manager.handler, manager.personalService.getFriendExtra(userId, friendId), null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
