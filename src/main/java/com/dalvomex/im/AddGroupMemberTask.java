/*
 * Adds members to a group on an IMManager worker thread. It asks the manager's group service to
 * add the list, then posts to the caller's handler: a null result with a null error on success, or
 * the ParrotException on failure.
 */
package com.dalvomex.im;

import java.util.List;

class AddGroupMemberTask implements Runnable {

    final IMManager                   manager;
    final String                      groupId;
    final List                        members;
    final DataHandler<Void>           handler;

    AddGroupMemberTask(IMManager manager, String groupId, List<String> members, DataHandler<Void> handler) {
        this.manager = manager;
        this.groupId = groupId;
        this.members = members;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            this.manager.groupService.addGroupMember(this.groupId, this.members);
            // This line is reached only when addGroupMember returns without throwing.
            this.handler.postResponse(this.manager.handler, null, null);
        } catch (ParrotException e) {
            this.handler.postResponse(this.manager.handler, null, e);
        }
    }

}
