package com.galtenor.kxqp.gs.appstore.recommend.listener;

import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder;

/**
 * 列表item点击事件
 */

public interface OnItemClickListener2<T> {
    /**
     * 列表item点击事件
     */
    void onItemClick(ViewHolder holder, T bean, int position);
}
