/*
 * Deletes a room by id on an IMManager worker thread. It then posts a null result to the caller's
 * handler, or the ParrotException raised by the room service.
 */
package com.dalvomex.im;

class DeleteRoomTask implements Runnable {

    final IMManager         manager;
    final String            roomId;
    final DataHandler<Void> handler;

    DeleteRoomTask(IMManager manager, String roomId, DataHandler<Void> handler) {
        this.manager = manager;
        this.roomId = roomId;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            this.manager.roomService.deleteRoom(this.roomId);
            // Reached only when deleteRoom returned normally.
            this.handler.postResponse(this.manager.handler, null, null);
        } catch (ParrotException e) {
            this.handler.postResponse(this.manager.handler, null, e);
        }
    }

}
