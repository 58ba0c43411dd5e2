package com.mibelor.lysdk.app.vo;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.mibelor.lysdk.data.Order;
import com.mibelor.lysdk.engine.PayEngine;
import com.mibelor.lysdk.engine.StubRequest;
import com.mibelor.lysdk.task.ApiResponse;

import java.util.Locale;

/**
 * The order a game asks to pay, as the pay-way dialog shows it: the goods' description and price
 * (the request's "description" and "price" in cents, the values the purchase report reads).
 * Closing the dialog cancels the payment: the request is answered 111 with the order, the code
 * whose answer reports the order cancelled.
 */
public class PayObject extends CloverObject {
    private final PayEngine engine;

    public PayObject(PayEngine engine) {
        this.engine = engine;
    }

    public String title() {
        return engine.getStubRequest().getString("description");
    }

    public CharSequence subtitle() {
        StubRequest request = engine.getStubRequest();
        return String.format(Locale.US, "%.2f", request.getLong("price", 0L) / 100f);
    }

    public boolean canShow() {
        return !TextUtils.isEmpty(title());
    }

    public void onClick(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        Order order = engine.getOrder();
        engine.postValue(ApiResponse.failureWithData(111, "pay cancel", order));
    }
}
