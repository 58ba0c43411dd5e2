package com.galtenor.user.account.base;

/**
 * 公用的presenter接口
 *
 */
public interface BasePresenter {
    /**
     * 初始化数据
     */
    void initData();

}
