package com.galtenor.kxqp.community.adapter.base;

/**
 * 加载更多与重载接口
 */
public interface OnRetryLoadMoreListener extends OnLoadMoreListener, OnRetryListener {
}
