package com.galtenor.kxqp.community.listerner;

/**
 * Used together with IndexListener through TabListener.
 */
public interface TabSelectListener {

    /**
     * tab 选中监听
     * @param position 位置
     */
    void onTabSelect(int position);
}
