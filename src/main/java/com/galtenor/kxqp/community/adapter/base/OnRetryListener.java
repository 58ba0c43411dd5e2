/*
 * Called by LoadingStateAdapter's error row retry button once a tap passes the fast-click guard.
 */
package com.galtenor.kxqp.community.adapter.base;

/**
 * 重试接口
 */
public interface OnRetryListener {

    void onRetry();
}
