/*
 * Sends an edited Group to the group service on an IMManager worker thread. It then posts a null
 * result to the caller's handler, or the ParrotException if the update fails.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Group;

class UpdateGroupTask implements Runnable {

    final IMManager                   manager;
    final Group                group;
    final DataHandler<Void>           handler;

    UpdateGroupTask(IMManager manager, Group group, DataHandler<Void> handler) {
        this.manager = manager;
        this.group = group;
        this.handler = handler;
    }

    @Override
    public void run() {

        try {
            this.manager.groupService.updateGroup(this.group);
            // Reached only when updateGroup returned normally.
            this.handler.postResponse(this.manager.handler, null, null);
        } catch (ParrotException e) {
            this.handler.postResponse(this.manager.handler, null, e);
        }

    }

}
