/*
 * Runs a room search through service.roomService with the given paging, filter map and sort field.
 * It then posts the list or the ParrotException through the DataListHandler on the manager's
 * Android handler.
 */
package com.dalvomex.im;

import java.util.List;
import java.util.Map;

class SearchRoomsTask implements Runnable {
    final IMManager service;
    final DataListHandler handler;
    final String sort;
    final int skip;
    final int limit;
    final Map params;

    /**
     * 搜索对话
     *
     * @param skip  偏移
     * @param limit 一次获取的个数
     * @param params Map value应该为 String 类型
     * @param sort  排序字段
     *
     */
    SearchRoomsTask(IMManager service, DataListHandler handler,
                    int skip, int limit, Map params, String sort) {
        this.service = service;
        this.handler = handler;
        this.skip = skip;
        this.limit = limit;
        this.params = params;
        this.sort = sort;
    }

    @Override
    public void run() {
        ParrotException exception = null;
        List list = null;
        try {
            // The list stays null when the search throws, so only onError runs then. The fields
            // use raw Map and List types, so the compiler does not check the String-value rule
            // stated in the constructor doc.
            list = service.roomService.searchRooms(skip, limit, params, sort);
        } catch (ParrotException e) {
            exception = e;
        }
        handler.postResponse(service.handler, list, exception);
    }
}
