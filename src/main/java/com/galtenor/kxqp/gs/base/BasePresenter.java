package com.galtenor.kxqp.gs.base;

/**
 * 公用的presenter接口
 */
public interface BasePresenter {
    /**
     * 初始化数据
     */
    void initData();

    /**
     * 释放资源
     */
    default void release() {
    }
}
