/*
 * Sends an edited Room to the room service on an IMManager worker thread. It then posts a null
 * result to the caller's handler, or the ParrotException if the update fails.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Room;

class UpdateRoomTask implements Runnable {

    final IMManager                   manager;
    final Room                        room;
    final DataHandler<Void>           handler;

    UpdateRoomTask(IMManager manager, Room room, DataHandler<Void> handler) {
        this.manager = manager;
        this.room = room;
        this.handler = handler;
    }

    @Override
    public void run() {

        try {
            this.manager.roomService.updateRoom(this.room);
            // Reached only when updateRoom returned normally.
            this.handler.postResponse(this.manager.handler, null, null);
        } catch (ParrotException e) {
            this.handler.postResponse(this.manager.handler, null, e);
        }

    }

}
