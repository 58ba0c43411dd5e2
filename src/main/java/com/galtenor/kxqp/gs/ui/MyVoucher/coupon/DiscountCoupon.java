/*
 * Percentage-style coupon whose discount is in tenths of the price. applyDiscount returns the
 * amount to pay, discount × amount ÷ 10, so a discount of 8 on 30 gives 24. Both labels put the
 * raw rate in front of a unit.
 */
package com.galtenor.kxqp.gs.ui.MyVoucher.coupon;

import android.content.Context;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.CouponBean;

public class DiscountCoupon extends CouponHandler {

    public DiscountCoupon(CouponBean couponBean) {
        super(couponBean);
    }

    @Override
    public double applyDiscount(double originalAmount) {
        double realPrice = coupon.discount * originalAmount / 10;
        return realPrice;
    }

    @Override
    public String getUnitLabel(Context context) {
        return coupon.discount + context.getString(R.string.fold_unit);
    }

    @Override
    public String getLabel() {
        return coupon.discount + "折";
    }
}
