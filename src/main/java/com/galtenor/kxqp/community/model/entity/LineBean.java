package com.galtenor.kxqp.community.model.entity;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;

/**
 * 列表分隔线：高度、颜色与内边距
 */
public class LineBean implements AdapterItem {
    public int height;
    public int color;
    public int left;
    public int top;
    public int right;
    public int bottom;

    public LineBean(int height, int color) {
        this.height = height;
        this.color = color;
    }

    public LineBean setTop(int top) {
        this.top = top;
        return this;
    }

    @Override
    public int getItemViewType() {
        return 27;
    }

    @Override
    public boolean areItemsTheSame(AdapterItem other) {
        return other == this;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem other) {
        if (!(other instanceof LineBean)) return false;
        LineBean that = (LineBean) other;
        return height == that.height && color == that.color && left == that.left && top == that.top
                && right == that.right && bottom == that.bottom;
    }
}
