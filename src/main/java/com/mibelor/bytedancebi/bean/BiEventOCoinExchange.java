package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * O币兑换表
 */
public class BiEventOCoinExchange extends AppBaseInfo {
    /** 兑换商品名称 */
    public String o_goods_name;
    /** 兑换商品类型 */
    public String o_goods_type;
    /** 商品单价（O币） */
    public float o_goods_price;
    /** 兑换数量 */
    public int account_num;
    /** 兑换总价（O币） */
    public float account_price;
    public String is_succeed;
    public String failure_reason;
}
