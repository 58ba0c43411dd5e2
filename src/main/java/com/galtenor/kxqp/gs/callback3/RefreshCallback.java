package com.galtenor.kxqp.gs.callback3;

/**
 * 刷新数据
 */
public interface RefreshCallback {
    /**
     * 刷新数据
     */
    void refresh();
}
