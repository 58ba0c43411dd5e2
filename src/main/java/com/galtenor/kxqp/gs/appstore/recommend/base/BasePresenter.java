package com.galtenor.kxqp.gs.appstore.recommend.base;

import com.galtenor.kxqp.gs.appstore.recommend.contract.BaseView;

/**
 * 商店列表页的 presenter：页面创建时绑定视图，销毁视图时解绑
 */
public interface BasePresenter {
    void attachView(BaseView view);

    void detachView();
}
