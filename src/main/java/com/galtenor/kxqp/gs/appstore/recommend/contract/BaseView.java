package com.galtenor.kxqp.gs.appstore.recommend.contract;

/**
 * 商店列表页面的视图回调，D 为页面数据类型
 */
public interface BaseView<D> {
    void onLoadEnd();

    void onError(String msg);

    void onRefresh();
}
