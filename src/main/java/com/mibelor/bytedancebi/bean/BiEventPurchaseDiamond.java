package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * 购买钻石表
 */
public class BiEventPurchaseDiamond extends AppBaseInfo {
    /** 钻石套餐类型 */
    public String diam_package_type;
    /** 钻石套餐价格 */
    public String diam_package_price;
    /** 购买钻石数 */
    public String diam_buy_cnt;
    /** 赠送钻石数 */
    public String diam_free_cnt;
    public String account_num;
    public String account_price;
    public String payment_method;
    /** 是否钻石不足跳转 */
    public String is_daimlow_skip;
    public String purchase_entrance;
    public String is_succeed;
    public String failure_reason;
}
