/*
 * Threshold coupon: below fullMoney the amount is returned unchanged, otherwise reduceMoney comes
 * off, floored at zero.
 */
package com.galtenor.kxqp.gs.ui.MyVoucher.coupon;

import android.content.Context;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.CouponBean;

public class FullMoneyCoupon extends CouponHandler {

    public FullMoneyCoupon(CouponBean couponBean) {
        super(couponBean);
    }

    @Override
    public double applyDiscount(double originalAmount) {
        double discountAmount;
        // The threshold is inclusive. With fullMoney 50 and reduceMoney 10, an amount of 40 stays
        // 40, 50 becomes 40 and 60 becomes 50.
        if (coupon.fullMoney > originalAmount) {
            discountAmount = originalAmount;
        } else {
            discountAmount = Math.max(originalAmount - coupon.reduceMoney, 0);
        }
        return discountAmount;
    }

    @Override
    public String getUnitLabel(Context context) {
        return coupon.reduceMoney + context.getString(R.string.yuan_unit);
    }

    @Override
    public String getLabel() {
        return "满" + coupon.fullMoney + "减" + coupon.reduceMoney;
    }
}
