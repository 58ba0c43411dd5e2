/*
 * Holds the callback through which the coupon list reaches the screen.
 */
package com.galtenor.kxqp.gs.ui.MyVoucher;

import com.galtenor.kxqp.bean.CouponBean;

import java.util.ArrayList;

public class VoucherCallbacks {
    interface VoucherListCallback {
        void showCoupons(ArrayList<CouponBean> couponBeans);
    }
}
