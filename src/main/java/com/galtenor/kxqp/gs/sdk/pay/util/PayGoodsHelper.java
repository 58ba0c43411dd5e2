package com.galtenor.kxqp.gs.sdk.pay.util;

/**
 * Reads the order type that a pay flag carries (PayUtils.makeFlag).
 */
public class PayGoodsHelper {

    /** The kind of the purchase (PayUtils.TYPE_*), which the order is created with. */
    public static int getOrderType(int flag) {
        return PayUtils.getDimension(flag, 0);
    }
}
