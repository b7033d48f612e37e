/*
 * Creates a room on an IMManager worker thread from a name and member list, with no user id unlike
 * CreateGroupTask. The Room returned by the room service is posted to the caller's handler, or
 * null with the ParrotException on failure.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Room;

import java.util.List;

class CreateRoomTask implements Runnable {

    final IMManager           manager;
    final DataHandler<Room>   handler;
    final String              roomName;
    final List                members;

    CreateRoomTask(IMManager manager, DataHandler<Room> handler, String roomName, List<String> members) {
        this.manager = manager;
        this.handler = handler;
        this.roomName = roomName;
        this.members = members;
    }

    @Override
    public void run() {
        try {
            // createRoom runs first; if it throws, control jumps straight to the catch block.
            this.handler.postResponse(this.manager.handler, this.manager.roomService.createRoom(this.roomName, this.members),
                    null);
        } catch (ParrotException e) {
            this.handler.postResponse(this.manager.handler, null, e);
        }
    }

}
