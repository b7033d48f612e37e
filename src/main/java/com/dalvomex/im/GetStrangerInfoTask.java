/*
 * Runnable that fetches StrangerInfo for the pair userId and otherId from the personal service. It
 * posts the result with a null error, or null data with the ParrotException, to the callback on
 * manager.handler.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.StrangerInfo;

class GetStrangerInfoTask implements Runnable {

    final IMManager manager;
    final DataHandler<StrangerInfo> handler;
    final String userId;
    final String otherId;

    GetStrangerInfoTask(IMManager manager, DataHandler<StrangerInfo> handler, String userId, String otherId) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
        this.otherId = otherId;
    }

    @Override
    public void run() {
        try {
            handler.postResponse(manager.handler, manager.personalService.getStrangerInfo(userId, otherId), null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
