/*
 * Fills a row's holder from one item at its list position.
 */
package com.galtenor.kxqp.gs.appstore.recommend.listener;

import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder;

/**
 * 将数据绑定到列表item
 */

public interface ItemBinder<T>  {
    void bind(ViewHolder holder, T item, int position);
}
