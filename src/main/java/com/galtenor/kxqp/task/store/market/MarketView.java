package com.galtenor.kxqp.task.store.market;

import com.galtenor.kxqp.task.model.FlowItem;
import com.galtenor.kxqp.task.model.PriceItem;

import java.util.List;

/** A goods page as MarketPresenter sees it. */
public interface MarketView {
    /** One page of goods (may be empty). */
    void onDataLoaded(List<PriceItem> items);

    /** The page could not be loaded. */
    void onLoadFailed();

    void onFlowLoaded(FlowItem item);
}
