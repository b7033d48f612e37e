/*
 * Runnable that runs a user search with skip, limit, a filter map and a sort through the personal
 * service. It posts the list, or null with the ParrotException, to the list callback on
 * manager.handler.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.User;

import java.util.Map;

class SearchUsersTask implements Runnable {

    final IMManager manager;
    final DataListHandler<User> handler;
    final int skip;
    final int limit;
    final Map<String, String> params;
    final String sort;

    SearchUsersTask(IMManager manager, DataListHandler<User> handler, int skip, int limit, Map<String, String> params, String sort) {
        this.manager = manager;
        this.handler = handler;
        this.skip = skip;
        this.limit = limit;
        // The map is kept as given, not copied, so changes made to it before run() reach the
        // search.
        this.params = params;
        this.sort = sort;
    }

    @Override
    public void run() {
        try {
            handler.postResponse(manager.handler, manager.personalService.searchUsers(skip, limit, params, sort), null);
        } catch (ParrotException e) {
            handler.postResponse(manager.handler, null, e);
        }
    }
}
