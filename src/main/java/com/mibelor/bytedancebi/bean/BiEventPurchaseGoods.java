package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * 购买商品表
 */
public class BiEventPurchaseGoods extends AppBaseInfo {

    /**
     * 科目类型
     * GT币；
     * 单独赠送GT币；
     * VM时间；
     * PC SKU；
     * 账号续费；
     * 单独赠送VM会员；
     * VM会员转让;
     * GT旧币转让；
     * VM时间转让续费；
     * GT旧币转GT纸币；
     */
    public String goods_type;

    //转让/赠送的vm会员种类
    public String vip_package_type;

    //转让/赠送的vm会员售价
    public String vip_package_price;

    //账号名称（修改账号专用）
    public String account_num;

    //修改后的价格
    public String account_price;

    /**
     * 是否成功
     * 是：1；
     * 否：0
     */
    public String is_succeed;

    /**
     * 失败原因
     */
    public String failure_reason;

    /**
     * 支付方式
     * 商户余额：y；
     * IAB：N；
     * 鸿宏：Y；
     * 赞余：Z；
     * RedeemCard：R
     * RedeemCard(redeem_code)：U
     * 一元：Y
     * 天枫：C
     */
    public String payment_method;
    /**
     * 实际支付：原价-当次返利-UCODE返利-月卡抵扣价值
     */
    public String actual_price;
    /**
     * 抵扣价值
     */
    public String deductible_bond;

    //购买数量
    public String pay_diam_cnt;

    //优惠券id
    public String couponId;

    //赠送次数
    public String send_members;

    /**
     * 是否属于特惠商品，即归属首页的“本日特惠”区域
     * 是：Y; 否：N
     */
    public String special_offer;

    //转让vm时间的价格    备注：转让VM时间的“图标”上报“ALL”
    public String trans_package_price;

    //购买转让vm时间的类型(参与转让vm使用的vm时间档次)   备注：转让VM时间的“图标”上报“ALL”
    public String trans_package_type;

    public String is_rebuy;
    /** The package period the order is for (month, quarter, year card). */
    public String order_type;


    /**
     * 当前位置
     * GT币；
     * 单独赠送记录；
     * VM时间；
     * PC SKU；
     * 账号续费；
     * 我要转让；
     * 赠送会员；
     * 转让记录；
     * GT转纸币；
     */
    public String purchase_entrance;


    /**
     * Only some fields are listed. pay_diam_cnt, trans_package_price, trans_package_type, is_rebuy
     * and every inherited field except current_page are left out, so a new field must be added
     * here by hand to show up.
     */
    @Override
    public String toString() {
        // The output starts with "BiEventPurchase{, ", not the class name, so anything reading it
        // must expect that prefix.
        return "BiEventPurchase{" +
                ", current_page='" + current_page + '\'' +
                ", goods_type='" + goods_type + '\'' +
                ", vip_package_type='" + vip_package_type + '\'' +
                ", vip_package_price='" + vip_package_price + '\'' +
                ", account_num='" + account_num + '\'' +
                ", account_price='" + account_price + '\'' +
                ", is_succeed='" + is_succeed + '\'' +
                ", failure_reason='" + failure_reason + '\'' +
                ", payment_method='" + payment_method + '\'' +
                ", actual_price='" + actual_price + '\'' +
                ", deductible_bond='" + deductible_bond + '\'' +
                ", send_members='" + send_members + '\'' +
                ", special_offer='" + special_offer + '\'' +
                ", purchase_entrance='" + purchase_entrance + '\'' +
                ", couponId='" + couponId + '\'' +
                '}';
    }
}
