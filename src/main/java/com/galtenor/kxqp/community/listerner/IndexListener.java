package com.galtenor.kxqp.community.listerner;

/**
 * TabListener combines this with TabSelectListener, so implementers get both position callbacks.
 */
public interface IndexListener {

    /**
     * 索引选中
     *
     * @param position 索引
     */
    void onIndexSelected(int position);
}
