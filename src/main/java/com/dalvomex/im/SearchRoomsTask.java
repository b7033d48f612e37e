package com.dalvomex.im;

import java.util.List;
import java.util.Map;

class SearchRoomsTask implements Runnable {
    final IMManager service;
    final DataListHandler handler;
    final String keyword;
    final int skip;
    final int limit;
    final Map params;

    /**
     * 搜索对话
     *
     * @param skip  偏移
     * @param limit 一次获取的个数
     * @param params Map value应该为 String 类型
     * @param keyword 搜索的关键字
     *
     */
    SearchRoomsTask(IMManager service, DataListHandler handler,
                    int skip, int limit, Map params, String keyword) {
        this.service = service;
        this.handler = handler;
        this.skip = skip;
        this.limit = limit;
        this.params = params;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        ParrotException exception = null;
        List list = null;
        try {
            list = service.roomService.searchRooms(skip, limit, params, keyword);
        } catch (ParrotException e) {
            exception = e;
        }
        handler.postResponse(service.handler, list, exception);
    }
}
