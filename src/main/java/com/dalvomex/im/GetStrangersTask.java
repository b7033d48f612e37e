/*
 * Runnable that fetches userId's list of Stranger entries from the personal service. It posts the
 * list, or null with the ParrotException, to the list callback on manager.handler.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Stranger;

class GetStrangersTask implements Runnable {

    final IMManager manager;
    final DataListHandler<Stranger> handler;
    final String userId;

    GetStrangersTask(IMManager manager, DataListHandler<Stranger> handler, String userId) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            handler.postResponse(manager.handler, manager.personalService.getStrangers(userId), null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
