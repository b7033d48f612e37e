/*
 * Looks up one room by id through the room service on an IMManager worker thread. It posts the
 * Room, or null with the ParrotException, to the caller's handler.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Room;

class GetRoomInfoTask implements Runnable {

    final IMManager              manager;
    final DataHandler<Room>     handler;
    final String                 roomId;

    GetRoomInfoTask(IMManager manager, DataHandler<Room> handler, String roomId) {
        this.manager = manager;
        this.handler = handler;
        this.roomId = roomId;
    }

    @Override
    public void run() {

        try {
            // If getRoomInfo throws, no success response is posted.
            this.handler.postResponse(this.manager.handler, this.manager.roomService.getRoomInfo(roomId), null);
        } catch (ParrotException e) {
            this.handler.postResponse(this.manager.handler, null, e);
        }

    }

}
