package com.galtenor.kxqp.task.store.vip;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.task.model.PriceItem;
import com.galtenor.kxqp.task.store.common.PriceItemHolder;

/**
 * A VIP goods row: its name and its price in coins. The exchange runs from the list's row click
 * (with its confirm dialog), through the page's presenter.
 */
public class VipItemHolder extends PriceItemHolder {
    private final TextView titleView;
    private final TextView priceView;

    public VipItemHolder(Context context, View itemView, VipMarketPresenter presenter) {
        super(context, itemView);
        titleView = ViewUtils.findView("tv_title", itemView);
        priceView = ViewUtils.findView("tv_price", itemView);
    }

    @Override
    public void bind(PriceItem item, int position) {
        titleView.setText(item.title);
        priceView.setText(item.price);
    }
}
