package com.galtenor.kxqp.gs.callback3;

/**
 *  解析item
 */
public interface ItemResolver<ITEM> {
    /**
     * 获取view type
     */
    int getViewType(int position);

    /**
     * 获取view type
     */
    int getViewTypeFor(ITEM data, int position);
}
