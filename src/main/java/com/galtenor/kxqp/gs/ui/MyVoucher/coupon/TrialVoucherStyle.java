/*
 * Trial coupon counted in days: it prices any amount at zero and labels itself with probationDay
 * and a day unit.
 */
package com.galtenor.kxqp.gs.ui.MyVoucher.coupon;

import android.content.Context;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.CouponBean;

public class TrialVoucherStyle extends CouponHandler {

    public TrialVoucherStyle(CouponBean couponBean) {
        super(couponBean);
    }

    @Override
    public double applyDiscount(double originalAmount) {
        // Zero for any input, since applyDiscount returns the amount to pay.
        return 0;
    }

    @Override
    public String getUnitLabel(Context context) {
        return coupon.probationDay + context.getString(R.string.day_unit);
    }

    @Override
    public String getLabel() {
        return "试用" + coupon.probationDay + "天";
    }
}
