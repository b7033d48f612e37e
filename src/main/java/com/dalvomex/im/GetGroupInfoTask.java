/*
 * Looks up one group by id through the group service on an IMManager worker thread. It posts the
 * Group, or null with the ParrotException, to the caller's handler.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Group;

class GetGroupInfoTask implements Runnable {

    final IMManager              manager;
    final DataHandler<Group>     handler;
    final String                 groupId;

    GetGroupInfoTask(IMManager manager, DataHandler<Group> handler, String groupId) {
        this.manager = manager;
        this.handler = handler;
        this.groupId = groupId;
    }

    @Override
    public void run() {

        try {
            // If getGroupInfo throws, no success response is posted.
            this.handler.postResponse(this.manager.handler, this.manager.groupService.getGroupInfo(this.groupId), null);
        } catch (ParrotException e) {
            this.handler.postResponse(this.manager.handler, null, e);
        }

    }

}
