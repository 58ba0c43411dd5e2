/*
 * Supplies layout managers for multi-type lists and a span lookup that sizes each grid cell by the
 * item's view type. getSpanSize reads the AdapterItem at a position and maps its type through
 * spanSizeForType. Most types take the full row, and a few listed types take a fraction of
 * spanCount. A null adapter or a null item also takes the full row, which covers positions without
 * data.
 */
package com.galtenor.kxqp.community.adapter.helper;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;

/**
 * @name MultiSpanSizeLookupHelper
 * description 按条目类型决定每个条目所占的列数
 */
public class MultiSpanSizeLookupHelper extends GridLayoutManager.SpanSizeLookup {

    private final LoadingStateAdapter<AdapterItem> adapter;
    private final int spanCount;

    /**
     * 创建线性布局管理者
     */
    public static LinearLayoutManager createLinearManager(Context context, LoadingStateAdapter<AdapterItem> adapter) {
        // Returns a plain vertical linear list; no span lookup applies, so every item fills the
        // width.
        return new LinearLayoutManager(context);
    }

    /**
     * 创建4列的网格布局管理者
     */
    public static LinearLayoutManager createQuadGridManager(Context context, LoadingStateAdapter<AdapterItem> adapter) {
        // With four columns, type 18 takes 1 column, types 19 and 37 take 2, type 32 takes 1 (4 /
        // 3 rounds down), and unlisted types take all 4.
        return createGridManager(context, adapter, 4);
    }

    /**
     * 创建布局管理者
     */
    public static LinearLayoutManager createGridManager(Context context, LoadingStateAdapter<AdapterItem> adapter, int spanCount) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        gridLayoutManager.setSpanSizeLookup(new MultiSpanSizeLookupHelper(adapter, spanCount));
        return gridLayoutManager;
    }

    public MultiSpanSizeLookupHelper(LoadingStateAdapter<AdapterItem> adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        // 没有数据时占满一行
        if (adapter == null) {
            return spanCount;
        }
        // getItem may return null for positions without data; both null checks send such positions
        // to a full row.
        AdapterItem adapterItem = adapter.getItem(position);
        if (adapterItem == null) {
            return spanCount;
        }
        // The width depends only on the item's view type, so two items of the same type always get
        // the same span.
        return spanSizeForType(adapterItem.getItemViewType());
    }

    /**
     * Uses integer division, so results round down. With spanCount 20: type 18 gets 5, types 19
     * and 37 get 10, type 31 gets 4, type 32 gets 6, and every other type gets 20.
     */
    private int spanSizeForType(int itemViewType) {
        int spanSize;
        switch (itemViewType) {
            case 18: // 推荐社区
                spanSize = spanCount / 4;
                break;
            case 19: // 加入的社区
            case 37:
                spanSize = spanCount / 2;
                break;
            case 31: // 圈子操作
                spanSize = spanCount / 5;
                break;
            case 32: // 圈子操作组
                spanSize = spanCount / 3;
                break;
            default:
                spanSize = spanCount;
                break;
        }
        return spanSize;
    }
}
