/*
 * Fetches one user's profile from the personal service on an IMManager worker thread. It posts the
 * UserInfo, or null with the ParrotException, to the caller's handler.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.UserInfo;

class GetUserInfoTask implements Runnable {

    final IMManager                   manager;
    final DataHandler<UserInfo>       handler;
    final String userId;

    GetUserInfoTask(IMManager manager, DataHandler<UserInfo> handler, String userId) {
        this.manager = manager;
        this.handler = handler;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            // The service call is evaluated first, so a failure skips this success post entirely.
            this.handler.postResponse(this.manager.handler, this.manager.personalService.getUserInfo(this.userId),
                    null);
        } catch (ParrotException e) {
            this.handler.postResponse(this.manager.handler, null, e);
        }
    }

}
