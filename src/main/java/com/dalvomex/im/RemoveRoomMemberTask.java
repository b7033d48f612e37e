/*
 * Removes members from a room on an IMManager worker thread. It asks the room service to drop the
 * list, then posts a null result to the caller's handler, or the ParrotException on failure.
 */
package com.dalvomex.im;

import java.util.List;

class RemoveRoomMemberTask implements Runnable {

    final IMManager                   manager;
    final String                      roomId;
    final List                        members;
    final DataHandler<Void>           handler;

    RemoveRoomMemberTask(IMManager manager, String roomId, List<String> members, DataHandler<Void> handler) {
        this.manager = manager;
        this.roomId = roomId;
        this.members = members;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            this.manager.roomService.removeRoomMember(this.roomId, this.members);
            // This line is reached only when removeRoomMember returns without throwing.
            this.handler.postResponse(this.manager.handler, null, null);
        } catch (ParrotException e) {
            this.handler.postResponse(this.manager.handler, null, e);
        }
    }

}
