package com.mibelor.lysdk.app.vo;

import com.mibelor.lysdk.data.Pay;

/**
 * WeChat Pay as a payment platform of a game's order.
 */
public class WXPay extends Pay {
}
