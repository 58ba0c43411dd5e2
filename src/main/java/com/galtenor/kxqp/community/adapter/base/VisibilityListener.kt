package com.galtenor.kxqp.community.adapter.base

/**
 * 可见性变化的监听。
 */
public interface VisibilityListener {

    /**
     * 可见性变化时回调
     *
     * @param visibility 新的可见状态
     */
    fun onVisibilityChanged(visibility: Boolean)
}
