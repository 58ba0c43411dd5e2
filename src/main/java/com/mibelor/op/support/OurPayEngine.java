package com.mibelor.op.support;

import com.mibelor.lysdk.data.OrderResponse;
import com.mibelor.lysdk.data.WXParam;
import com.mibelor.lysdk.engine.PayEngine;
import com.mibelor.lysdk.task.ApiResponse;

/**
 * The app's payment engine of the game SDK. Its hand-off of a placed order to WeChat Pay or
 * Alipay is a stand-in: payment is not available here, so the request is answered 113 ("pay
 * disabled", the code {@link PayEngine} gives a disabled payment) and no order is paid.
 */
public class OurPayEngine extends PayEngine {

    @Override
    protected void onWxPayResult(WXParam param) {
        postValue(ApiResponse.failureWithMessage(113, "pay not available"));
    }

    @Override
    protected void onAliPayResult(OrderResponse orderResponse) {
        postValue(ApiResponse.failureWithMessage(113, "pay not available"));
    }
}
