package com.galtenor.kxqp.gs.newappstore.theme;

import android.content.Context;

import com.galtenor.kxqp.gs.newappstore.Bean.AppGoodsBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * 付费应用的购买入口。支付渠道在本构建中不可用（支付服务的替身）：pay 不下单，应用保持未购买
 */
public class BannerListener {

    /** 点击付费应用时由列表回调，页面据此弹出支付方式 */
    public interface GoodsPayListener {
        void onPay(GaltenorAppInfo appInfo);
    }

    private Context context;

    public BannerListener(Context context) {
        this.context = context;
    }

    /** 支付不可用：不下单，也不改变购买状态 */
    public void pay(AppGoodsBean goods) {
    }

    public void payGoods(AppGoodsBean goods) {
        pay(goods);
    }

    public void release() {
        context = null;
    }
}
