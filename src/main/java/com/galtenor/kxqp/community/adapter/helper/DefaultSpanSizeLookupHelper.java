/*
 * Builds a GridLayoutManager whose span lookup picks a width for each position from whether the
 * LoadingStateAdapter returns an item there. Positions with an item take itemSpan columns, and
 * positions that yield null take defaultSpan columns. Both factories pass spanCount as
 * defaultSpan, so null positions fill a whole row.
 */
package com.galtenor.kxqp.community.adapter.helper;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;

/**
 * @name DefaultSpanSizeLookupHelper
 * description 有数据的条目占 itemSpan 列，其余条目（如加载更多）占 defaultSpan 列
 */
public class DefaultSpanSizeLookupHelper extends GridLayoutManager.SpanSizeLookup {

    private final LoadingStateAdapter<?> adapter;
    private final int defaultSpan;
    private final int itemSpan;

    /**
     * 创建布局管理者
     */
    public static GridLayoutManager createGridManager(Context context, LoadingStateAdapter<?> adapter, int spanCount) {
        // A span size of 1 puts one item in each column: with spanCount 3, three items share a row
        // while null positions still take all 3 columns.
        return createGridManagerWithSpan(context, adapter, spanCount, 1);
    }

    /**
     * 创建布局管理者
     */
    public static GridLayoutManager createGridManagerWithSpan(Context context, LoadingStateAdapter<?> adapter, int spanCount, int spanSize) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        // spanCount goes in as defaultSpan, so the lookup makes every null position span the full
        // row.
        gridLayoutManager.setSpanSizeLookup(new DefaultSpanSizeLookupHelper(adapter, spanCount, spanSize));
        return gridLayoutManager;
    }

    public DefaultSpanSizeLookupHelper(LoadingStateAdapter<?> adapter, int defaultSpan, int itemSpan) {
        this.adapter = adapter;
        this.defaultSpan = defaultSpan;
        this.itemSpan = itemSpan;
    }

    @Override
    public int getSpanSize(int position) {
        // 默认情况下，一行元素数量为defaultSpan
        if (adapter != null && adapter.getItem(position) != null) {
            return itemSpan;
        }
        return defaultSpan;
    }
}
