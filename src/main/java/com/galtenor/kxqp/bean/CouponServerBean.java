/*
 * Carries the server's coupon reply, made up of the usable count and the user's coupon list, each
 * bound to its JSON key.
 */
package com.galtenor.kxqp.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CouponServerBean {
    @SerializedName("usableNum")
    public int usableNum;
    @SerializedName("userCouponList")
    public List<CouponBean> couponBeans;

    @Override
    public String toString() {
        return "CouponServerBean{" +
                "couponBeans=" + couponBeans + 
                "usableNum=" + usableNum +
                '}';
    }
}
