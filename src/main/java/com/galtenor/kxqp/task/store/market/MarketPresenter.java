package com.galtenor.kxqp.task.store.market;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.task.model.PriceItem;
import com.galtenor.kxqp.task.store.common.StoreGoodsRequest;

import java.util.List;

/**
 * Loads the pages of one goods category (type_id) for MarketFragment through the store's goods
 * request; the answer goes back on the main thread. Answers that come after detach are dropped.
 */
public class MarketPresenter {
    private MarketView view;
    private final Context context;

    public MarketPresenter(MarketView view, Context context) {
        this.view = view;
        this.context = context.getApplicationContext();
    }

    public void loadGoods(final String visitId, final String typeId, final int page, final int pageSize) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<List<PriceItem>> data = StoreGoodsRequest.loadGoods(context, typeId, visitId, page, pageSize);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        if (data != null && data.code == 1 && data.data != null) {
                            view.onDataLoaded(data.data);
                        } else {
                            view.onLoadFailed();
                        }
                    }
                });
            }
        });
    }

    public void detach() {
        view = null;
    }
}
