/*
 * Server response that wraps the VIP package lists, the regular list and the PRO list, together
 * with integer flags; two of those flags are read through helpers that test for exactly 1.
 */
package com.galtenor.kxqp.gs.bean;

import java.util.List;

public class VipGoodsBeanWrapper {

    /**
     * SHOW_ACT_TAG and FAST_PROXY_LIMIT both equal 1, so showLimitTime and isFastLimit treat any
     * other value, including the default 0, as off.
     */
    public static final int SHOW_ACT_TAG = 1;
    /**
     * 快速代理限购
     */
    public static final int FAST_PROXY_LIMIT = 1;

    /**
     * 商品列表
     */
    public List<VipGoodsBean> list;

    /**
     * 全平台PRO商品列表
     */
    public List<VipGoodsBean> proList;

    /**
     * 快速代理限购
     */
    public int isact;

    /**
     * 续期标志
     */
    public int isRebuy;
    /**
     * 是否展示活动限购tag
     */
    public int isShowActTag;
    public String functionAB;

    public int countDown;


    public boolean isFastLimit() {
        return isact == FAST_PROXY_LIMIT;
    }

    public boolean showLimitTime() {
        return isShowActTag == SHOW_ACT_TAG;
    }

    @Override
    public String toString() {
        return "VipGoodsBeanWrapper{" +
                "list=" + list +
                ", isact=" + isact +
                ", isRebuy=" + isRebuy +
                ", functionAB='" + functionAB + '\'' +
                ", countDown=" + countDown +
                '}';
    }
}
