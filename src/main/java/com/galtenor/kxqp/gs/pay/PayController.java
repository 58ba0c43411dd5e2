package com.galtenor.kxqp.gs.pay;

import android.app.Activity;

import com.galtenor.kxqp.gs.callback.ShareCallback;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * Stands in for the pay controller of the flow page's flow packages (trade type from PayConfig,
 * pay way 1 or 2). Paying is not available here: every pay request fails with the "payment is
 * not available" message (store_pay_unavailable), no order is placed, nothing is paid.
 */
public class PayController {
    private Activity activity;
    private ShareCallback.Listener callback;

    public PayController(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ShareCallback.Listener callback) {
        this.callback = callback;
    }

    public void pay(int tradeType, int payWay, Object extra) {
        ShareCallback.Listener listener = callback;
        if (listener == null || activity == null) {
            return;
        }
        listener.onRequestStart();
        listener.onFailed(ResourceUtil2.getString(activity, "store_pay_unavailable"));
        listener.onRequestFinish();
    }

    public void destroy() {
        callback = null;
        activity = null;
    }
}
