/*
 * Shows CategoryItem2 entries in layout_category_fragment_item rows through CommonBaseAdapter.
 * Each row's title_tv text and category_iv image are set from the item's title and icon resource
 * id, and the layout and views are looked up by name through ResourceUtil2.
 */
package com.galtenor.kxqp.gs.appstore.category.adapter;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.category.model.CategoryItem2;
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

public class CategoryAdapter extends CommonBaseAdapter<CategoryItem2> {

    public CategoryAdapter(Context context, List<CategoryItem2> datas, boolean useLoadMore) {
        super(context, datas, useLoadMore);
    }

    @Override
    protected int getItemLayoutId() {
        return ResourceUtil2.getLayoutId(mContext, "layout_category_fragment_item");
    }

    @Override
    protected void convert(ViewHolder holder, CategoryItem2 data, int position) {
        bindItem(holder, data, position);
    }

    /**
     * getIcon is passed on as a drawable resource id, as AppStoreCategoryFragment builds it. data
     * must be non-null, since toString is called on it for the log.
     */
    protected void bindItem(ViewHolder viewHolder, CategoryItem2 data, final int position) {
        LogUtil2.d("zch_holder", "datd = " + data.toString());
        viewHolder.setText(ResourceUtil2.getViewId(mContext, "title_tv"), data.getTitle());
        viewHolder.setImageResource(ResourceUtil2.getViewId(mContext, "category_iv"), data.getIcon());
    }
}
