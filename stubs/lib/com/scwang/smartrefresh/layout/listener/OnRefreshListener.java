package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout 1.1.x's pull-down listener (see SmartRefreshLayout).
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
