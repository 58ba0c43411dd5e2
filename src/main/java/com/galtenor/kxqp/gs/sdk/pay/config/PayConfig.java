package com.galtenor.kxqp.gs.sdk.pay.config;

/**
 * The trade types of the flow page's six flow packages (ll_flow_type1..6): the pay server knows
 * package n by trade type n.
 */
public class PayConfig {

    /** The trade type of flow package payType (1 to 6); -1 for any other value. */
    public static int getTradeType(int payType) {
        if (payType < 1 || payType > 6) {
            return -1;
        }
        return payType;
    }
}
