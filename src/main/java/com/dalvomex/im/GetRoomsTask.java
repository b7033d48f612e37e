/*
 * Loads the rooms of a user from the personal service on an IMManager worker thread. It posts the
 * list, or null with the ParrotException, to the caller's list handler.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Room;

class GetRoomsTask implements Runnable {

    final IMManager                    manager;
    final DataListHandler<Room> handler;
    final String                       userId;

    GetRoomsTask(IMManager manager, DataListHandler<Room> handler, String userId) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            this.handler.postResponse(this.manager.handler, this.manager.personalService.getRooms(this.userId), null);
        } catch (ParrotException e) {
            this.handler.postResponse(manager.handler, null, e);
        }
    }

}
