package com.galtenor.kxqp.gs.newappstore.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.gs.newappstore.Bean.AppCategoryBean;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

/**
 * The category tabs of the new store's category page: one row per category showing its name. The
 * selected tab uses the category's own selected-state layout, the others item_category_tab.
 */
public class TabAdapter extends BaseRecyclerAdapter<AppCategoryBean> {

    public TabAdapter(Context context, List<AppCategoryBean> list) {
        super(context, list);
    }

    @Override
    protected int getItemType(int pos) {
        AppCategoryBean bean = getItem(pos);
        if (bean.selected && bean.selectLayoutId != 0) {
            return bean.selectLayoutId;
        }
        return ResourceUtil2.getLayoutId(context, "item_category_tab");
    }

    @Override
    protected int getLayoutType(int itemType, ViewGroup parent) {
        // View types are layout ids.
        return itemType;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        AppCategoryBean bean = getItem(position);
        holder.setText(ResourceUtil2.getId(context, "tv_name"), bean.name);
        holder.getItemView().setSelected(bean.selected);
    }
}
