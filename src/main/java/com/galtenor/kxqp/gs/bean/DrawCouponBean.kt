/*
 * Wrapper for the user coupon list.
 */
package com.galtenor.kxqp.gs.bean

import com.galtenor.kxqp.bean.CouponBean
import com.zero.support.core.api.ApiManager2

/**
 * 卡券列表bean
 */
class DrawCouponBean {
    var userCouponList: List<CouponBean>? = null;//用户优惠券模型


    /**
     * Serializes only the list, so a null list prints as null.
     */
    override fun toString(): String {
        return ApiManager2.getGson().toJson(userCouponList)
    }
}
