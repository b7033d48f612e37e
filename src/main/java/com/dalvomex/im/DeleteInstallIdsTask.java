/*
 * Deletes the given install ids for a user through owner.personalService when run, then posts the
 * outcome through handler.postResponse onto owner.handler.
 */
package com.dalvomex.im;

import java.util.List;

class DeleteInstallIdsTask implements Runnable {
    final IMManager owner;
    final String userId;
    final List installIds;
    final DataHandler handler;

    DeleteInstallIdsTask(
            IMManager owner, String userId, List installIds, DataHandler handler) {
        this.owner = owner;
        this.userId = userId;
        this.installIds = installIds;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            owner.personalService.deleteInstallIds(userId, installIds);
            // Success carries no result value; if a ParrotException is thrown instead, it is
            // posted as the error with a null result.
            handler.postResponse(owner.handler, null, null);
        } catch (ParrotException e) {
            handler.postResponse(owner.handler, null, e);
        }
    }
}
