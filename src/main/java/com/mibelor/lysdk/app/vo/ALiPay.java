package com.mibelor.lysdk.app.vo;

import com.mibelor.lysdk.data.Pay;

/**
 * Alipay as a payment platform of a game's order.
 */
public class ALiPay extends Pay {
}
