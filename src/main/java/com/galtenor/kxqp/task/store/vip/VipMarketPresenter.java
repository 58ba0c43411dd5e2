package com.galtenor.kxqp.task.store.vip;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.task.model.PriceItem;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.task.store.common.StoreGoodsRequest;

import java.util.List;

/**
 * Loads the VIP goods pages for VipMarketFragment and exchanges a row for coins. Results that come
 * after destroy are dropped.
 */
public class VipMarketPresenter {
    private VipMarketFragment view;
    private final Context context;

    public VipMarketPresenter(VipMarketFragment view, Context context) {
        this.view = view;
        this.context = context.getApplicationContext();
    }

    public void loadPriceList(final String visitId, final int page, final int pageSize) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<List<PriceItem>> data = StoreGoodsRequest.loadGoods(context, StoreGoodsRequest.TYPE_VIP, visitId, page, pageSize);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        if (data != null && data.code == 1 && data.data != null) {
                            view.setData(data.data);
                        } else {
                            view.stopRefreshing();
                            view.showEmptyIfNeeded();
                        }
                    }
                });
            }
        });
    }

    public void exchange(final String goodsId, final String price) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<Object> data = StoreGoodsRequest.exchange(context, goodsId, price);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        String message = data != null && data.msg != null ? data.msg
                                : ResourceUtil2.getString(context, "net_unusable");
                        ToastUtil.showToast(context, message);
                    }
                });
            }
        });
    }

    public void destroy() {
        view = null;
    }
}
