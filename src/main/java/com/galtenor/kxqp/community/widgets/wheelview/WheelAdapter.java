/*
 * Supplies the item count and blank item views for the wheel's RecyclerView. The count is the data
 * source's count plus visibleItems padding slots at each end, so the first and last real entries
 * can reach the middle of the wheel. Item views have no content and are sized only through their
 * layout params. getItemText passes a position straight to the data source.
 */
package com.galtenor.kxqp.community.widgets.wheelview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * WheelView内部RecyclerView使用的适配器，数据数量和文本来自{@link #dataSource}，
 * 首尾各补充{@link #visibleItems}个空白item。
 */
class WheelAdapter extends RecyclerView.Adapter {

    final int visibleItems; // 首尾各补充的空白item数量
    private final int cycleCount; // 首尾补充的item总数
    final int itemWidth;
    final int itemHeight;
    WheelView.WheelAdapter dataSource;

    WheelAdapter(int itemWidth, int itemHeight, int visibleItems) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.visibleItems = visibleItems;
        this.cycleCount = visibleItems * 2;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (dataSource != null) {
            count = dataSource.getCount();
        }
        // With no data source only the padding remains; for example, visibleItems 3 gives 6 blank
        // items.
        return cycleCount + count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder is created by createItemHolder.
        bindItemHolder((WheelViewHolder) holder, position);
    }

    public WheelViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = new View(parent.getContext()); // 滑动视图不需要内容
        itemView.setLayoutParams(WheelUtils.createLayoutParams(itemWidth, itemHeight));
        return new WheelViewHolder(itemView);
    }

    String getItemText(int position) {
        if (dataSource == null) {
            // Returns empty text when no data source is attached; otherwise the position is passed
            // on unchanged.
            return "";
        }

        return dataSource.getText(position);
    }

    public void bindItemHolder(WheelViewHolder holder, int position) {

    }
}
