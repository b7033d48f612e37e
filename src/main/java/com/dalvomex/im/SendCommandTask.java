/*
 * Runnable that sends a JSON command to one installation through the manager's personal service.
 * It reports through the handler and the manager's handler: the service's string answer on
 * success, or the ParrotException on failure.
 */
package com.dalvomex.im;

import org.json.JSONObject;

class SendCommandTask implements Runnable {

    final IMManager manager;
    final DataHandler<String> handler;
    final String installId;
    final JSONObject command;

    SendCommandTask(IMManager manager, DataHandler<String> handler, String installId, JSONObject command) {
        this.manager = manager;
        this.handler = handler;
        this.installId = installId;
        this.command = command;
    }

    @Override
    public void run() {
        try {
            // The service's answer and a null error go out together in one call; a ParrotException
            // skips this and reports the error instead.
            handler.postResponse(manager.handler, manager.personalService.sendCommand(installId, command), null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
