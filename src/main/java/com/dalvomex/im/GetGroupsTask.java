/*
 * Loads the groups of a user from the personal service, not the group service, on an IMManager
 * worker thread. It posts the list, or null with the ParrotException, to the caller's list
 * handler.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Group;

class GetGroupsTask implements Runnable {

    final IMManager              manager;
    final DataListHandler<Group> handler;
    final String                 userId;

    GetGroupsTask(IMManager manager, DataListHandler<Group> handler, String userId) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            this.handler.postResponse(manager.handler, this.manager.personalService.getGroups(this.userId), null);
        } catch (ParrotException e) {
            this.handler.postResponse(manager.handler, null, e);
        }
    }

}
