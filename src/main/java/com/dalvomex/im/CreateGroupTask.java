/*
 * Creates a group on an IMManager worker thread. The group service builds it from the user id,
 * name and members, and the returned Group goes to the caller's handler. On a ParrotException, a
 * null Group and the exception are posted instead.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Group;

import java.util.List;

class CreateGroupTask implements Runnable {

    final IMManager           manager;
    final DataHandler<Group>  handler;
    final String              userId;
    final String              groupName;
    final List                members;

    CreateGroupTask(IMManager manager, DataHandler<Group> handler, String userId, String groupName, List<String> members) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
        this.groupName = groupName;
        this.members = members;
    }

    @Override
    public void run() {
        try {
            // The service call is evaluated before postResponse, so a failure in it posts no
            // success response.
            this.handler.postResponse(manager.handler, this.manager.groupService.createGroup(this.userId, this.groupName, this.members),
                    null);
        } catch (ParrotException e) {
            this.handler.postResponse(manager.handler, null, e);
        }
    }

}
