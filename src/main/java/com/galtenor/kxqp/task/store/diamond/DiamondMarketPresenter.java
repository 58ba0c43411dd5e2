package com.galtenor.kxqp.task.store.diamond;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.task.model.PriceItem;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.task.store.common.StoreGoodsRequest;

import java.util.List;

/**
 * Loads the diamond pack pages for DiamondMarketFragment. Paying for a pack stands in for the
 * Alipay / WeChat Pay order and SDK, which are not available in this build: pay only says so, and
 * nothing is bought. Results that come after destroy are dropped.
 */
public class DiamondMarketPresenter {
    private DiamondMarketFragment view;
    private final Context context;

    public DiamondMarketPresenter(DiamondMarketFragment view, Context context) {
        this.view = view;
        this.context = context.getApplicationContext();
    }

    public void loadPriceList(final String visitId, final int page, final int pageSize) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<List<PriceItem>> data = StoreGoodsRequest.loadGoods(context, StoreGoodsRequest.TYPE_DIAMOND, visitId, page, pageSize);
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

    /**
     * payType 1 Alipay, 2 WeChat Pay: neither is available here.
     */
    public void pay(String goodsId, int payType) {
        if (view != null) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "store_pay_unavailable"));
        }
    }

    public void destroy() {
        view = null;
    }
}
