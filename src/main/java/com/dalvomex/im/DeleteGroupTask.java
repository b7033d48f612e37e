/*
 * Deletes a group by id on an IMManager worker thread. It then posts a null result to the caller's
 * handler, or the ParrotException raised by the group service.
 */
package com.dalvomex.im;

class DeleteGroupTask implements Runnable {

    final IMManager         manager;
    final String            groupId;
    final DataHandler<Void> handler;

    DeleteGroupTask(IMManager manager, String groupId, DataHandler<Void> handler) {
        this.manager = manager;
        this.groupId = groupId;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            this.manager.groupService.deleteGroup(this.groupId);
            // Reached only when deleteGroup returned normally.
            this.handler.postResponse(this.manager.handler, null, null);
        } catch (ParrotException e) {
            this.handler.postResponse(this.manager.handler, null, e);
        }
    }

}
