package com.galtenor.kxqp.gs.appstore.recommend.listener;

/**
 * 列表加载更多
 */

public interface OnLoadMoreListener {
    /**
     * 加载更多
     */
    void onLoadMore(boolean isEnd);
}
