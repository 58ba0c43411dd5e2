package com.galtenor.kxqp.pay.share;

import android.content.Context;

import com.galtenor.kxqp.gs.sdk.pay.PayResult;

/**
 * Stand-in for the old pay server's order query of the Alipay VIP screens (MyVipActivity,
 * PayMoreCountsActivity). Paying is not available in this build, so no order can have been paid:
 * every query answers "not paid" (version 1, type 0: no VIP bought).
 */
public class PayShareManager {
    private static PayShareManager instance;

    private PayShareManager() {
    }

    public static PayShareManager getInstance() {
        if (instance == null) {
            synchronized (PayShareManager.class) {
                if (instance == null) {
                    instance = new PayShareManager();
                }
            }
        }
        return instance;
    }

    public PayResult queryPayResult(Context context) {
        PayResult result = new PayResult();
        result.setVersion(1);
        result.setType(0);
        return result;
    }
}
