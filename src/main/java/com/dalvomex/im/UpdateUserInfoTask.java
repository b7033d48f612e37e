/*
 * Runnable that saves JSON profile data for a user through the personal service. It reports
 * completion, or the ParrotException, through the handler.
 */
package com.dalvomex.im;

import org.json.JSONObject;

class UpdateUserInfoTask implements Runnable {

    final IMManager manager;
    final DataHandler<Void> handler;
    final String userId;
    final JSONObject info;

    UpdateUserInfoTask(IMManager manager, String userId, JSONObject info, DataHandler<Void> handler) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
        this.info = info;
    }

    @Override
    public void run() {
        try {
            manager.personalService.updateUserInfo(userId, info);
            // This is reached only when the update threw nothing; a null error tells the handler
            // it worked.
            handler.postResponse(manager.handler, null, null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
