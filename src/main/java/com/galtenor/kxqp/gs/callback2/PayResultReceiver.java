/*
 * Singleton that turns each payment result callback into a PayResultEvent on RxBus, adding the pay
 * type and order id stored on it. The setters must run before the result arrives, because the
 * event takes whatever values the two fields hold at that moment. Fields that were never set give
 * 0 and null.
 */
package com.galtenor.kxqp.gs.callback2;

import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.data.PayClient.PayResultEvent;

/**
 * 针对银联支付结果监听
 */
public class PayResultReceiver implements com.chinaums.pppay.a.a {
    private String orderId;
    private int payType;

    private static class SingletonHolder {
        private static final PayResultReceiver INSTANCE = new PayResultReceiver();
    }

    private PayResultReceiver() {

    }

    public static PayResultReceiver getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     *
     * @param code 银联支付结果码
     * @param message 支付错误码描述
     */
    @Override
    public void a(String code, String message) {
        RxBus.getInstance().post(new PayResultEvent(code, message, payType, orderId));
    }
}
