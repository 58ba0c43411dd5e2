package com.galtenor.kxqp.community.model.entity;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;

import java.util.List;
import java.util.Objects;

/**
 * 列表中的一行横向滚动条目
 */
public class HorizontalScroll<T> implements AdapterItem {
    public String title;
    public List<T> data;
    /** 横向列表的加载状态 */
    public int loadingStatus;
    /** 横向列表已加载的页 */
    public int pageIndex;
    private int itemViewType;

    public HorizontalScroll(List<T> data) {
        this(null, data);
    }

    public HorizontalScroll(String title, List<T> data) {
        this.title = title;
        this.data = data;
    }

    public HorizontalScroll<T> setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
        return this;
    }

    @Override
    public int getItemViewType() {
        return itemViewType;
    }

    @Override
    public boolean areItemsTheSame(AdapterItem other) {
        return other instanceof HorizontalScroll
                && itemViewType == ((HorizontalScroll<?>) other).itemViewType;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem other) {
        if (!(other instanceof HorizontalScroll)) return false;
        HorizontalScroll<?> that = (HorizontalScroll<?>) other;
        return itemViewType == that.itemViewType && Objects.equals(title, that.title)
                && Objects.equals(data, that.data);
    }
}
