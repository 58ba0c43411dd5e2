package com.galtenor.kxqp.task.store.market;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.task.model.PriceItem;
import com.galtenor.kxqp.task.store.common.PriceItemHolder;

/** A goods row of the coin store: its name and its price in coins; a tap opens the goods' details. */
public class MarketViewHolder extends PriceItemHolder {
    private final TextView titleView;
    private final TextView priceView;

    public MarketViewHolder(Context context, View itemView, MarketPresenter presenter) {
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
