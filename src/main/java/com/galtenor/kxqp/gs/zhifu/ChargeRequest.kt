package com.galtenor.kxqp.gs.zhifu

import com.google.gson.annotations.SerializedName

/**
 * Describe :
 * oaid	string	OAID
 * goods_id	int	商品ID
 * goods_type	int	商品类型
 * num	int	购买数量
 * pay_type	int	支付方式
 * coupon_id	int	可用的优惠券ID
 */
data class ChargeRequest(
    @SerializedName(value = "oaid") private val oaid: String,
    @SerializedName(value = "goods_id") private val goodsId: Int,
    @SerializedName(value = "goods_type") private val goodsType: Int,
    @SerializedName(value = "num") private val num: Int,
    @SerializedName(value = "pay_type") private val payTypeId: Int,
    @SerializedName(value = "coupon_id") private val couponId: Int?,
    /**
     * 套餐商品
     */
    @SerializedName(value = "multiGoods") private val combineGoods: List<Goods>,
)
