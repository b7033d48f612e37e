/*
 * Runnable that fetches the attributes stored under installId from the group service. It posts
 * them with a null error, or null data with the ParrotException, to the callback on
 * manager.handler.
 */
package com.dalvomex.im;

import org.json.JSONObject;

class GetConfigTask implements Runnable {

    final IMManager manager;
    final DataHandler<JSONObject> handler;
    final String installId;

    GetConfigTask(IMManager manager, DataHandler<JSONObject> handler, String installId) {
        this.manager = manager;
        this.handler = handler;
        this.installId = installId;
    }

    @Override
    public void run() {
        try {
            handler.postResponse(manager.handler, manager.groupService.getAttributes(installId), null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
