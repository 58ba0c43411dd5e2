package com.galtenor.game.collection.base;

/**
 * Presenter of a collection screen: start begins the first load, release drops the screen.
 */
public interface BasePresenter {
    /**
     * 开始加载数据
     */
    default void start() {
    }

    /**
     * 页面销毁时释放
     */
    default void release() {
    }
}
