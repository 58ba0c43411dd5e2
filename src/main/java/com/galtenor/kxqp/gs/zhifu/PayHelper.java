package com.galtenor.kxqp.gs.zhifu;

import android.content.Context;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.GoodsBean;
import com.galtenor.kxqp.gs.callback2.UiHost;
import com.galtenor.kxqp.gs.data.PayClient;
import com.galtenor.kxqp.gs.sdk.pay.util.PayUtils;

/**
 * Buys a diamond package (GoodsBean: package id and pay method, 1 Alipay, 2 WeChat Pay) through
 * the app's PayClient, attached to the page's activity. The result comes back as the
 * ".action.payresult" broadcast.
 */
public class PayHelper implements BasePresenter {
    private final Context context;
    private PayClient payClient;

    public PayHelper(Context context) {
        this.context = context;
    }

    @Override
    public void initData() {
    }

    public void pay(GoodsBean goods) {
        if (payClient == null) {
            payClient = new PayClient(context);
            if (context instanceof UiHost.UiView) {
                payClient.attachView((UiHost.UiView) context);
            }
        }
        payClient.pay(goods.payMethod, 1, PayUtils.TYPE_DIAMOND, Integer.parseInt(goods.id), goods.goodsType, null);
    }
}
