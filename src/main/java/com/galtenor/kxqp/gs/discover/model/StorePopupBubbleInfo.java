package com.galtenor.kxqp.gs.discover.model;

/**
 * 商店入口气泡信息：count 为当前条目数，isshow 为 1 时允许展示气泡
 */
public class StorePopupBubbleInfo {
    public int count;
    public int isshow;
}
