/*
 * Fetches one user's attributes through the manager's personal service and posts either the JSON
 * object or the ParrotException that stopped it to the handler, through the manager's handler.
 */
package com.dalvomex.im;

import org.json.JSONObject;

class GetUserSettingsTask implements Runnable {

    final IMManager manager;
    final DataHandler<JSONObject> handler;
    final String userId;

    GetUserSettingsTask(IMManager manager, DataHandler<JSONObject> handler, String userId) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            handler.postResponse(manager.handler, manager.personalService.getAttributes(userId), null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
