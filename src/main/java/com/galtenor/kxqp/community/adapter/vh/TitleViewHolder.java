/*
 * Binds a Title item's name into the row's tv_title view; an item of any other type leaves the
 * previous text in place.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.view.View;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.model.entity.Title;

/**
 * Function：精选标题模块
 */
public class TitleViewHolder extends BaseMultiViewHolder {

    private final TextView titleView;

    /**
     * 初始化 ViewHolder
     *
     * @param itemView 根 View
     */
    public TitleViewHolder(View itemView) {
        super(itemView);
        // Looked up once here, so bind does no view search on each recycle.
        titleView = itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void bind(int position, AdapterItem item) {
        if (item instanceof Title) {
            titleView.setText(((Title) item).name);
        }
    }
}
