package com.galtenor.kxqp.task.store.diamond;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.task.model.PriceItem;
import com.galtenor.kxqp.task.store.common.PriceItemHolder;

/**
 * A diamond pack row: how many diamonds, the price, and the "recommended" mark on the row the
 * page tags. Paying runs from the list's row click, through the page's presenter.
 */
public class DiamondItemHolder extends PriceItemHolder {
    private final TextView numView;
    private final TextView priceView;
    private final View recommendView;

    public DiamondItemHolder(Context context, View itemView, DiamondMarketPresenter presenter) {
        super(context, itemView);
        numView = ViewUtils.findView("tv_num", itemView);
        priceView = ViewUtils.findView("tv_price", itemView);
        recommendView = ViewUtils.findView("tv_recommend", itemView);
    }

    @Override
    public void bind(PriceItem item, int position) {
        numView.setText(item.num);
        priceView.setText(item.price);
        recommendView.setVisibility("1".equals(item.recommendTag) ? View.VISIBLE : View.GONE);
    }
}
