package com.galtenor.kxqp.gs.bean;

/**
 * Whether the user has a prepaid VIP and a prepaid combination package waiting.
 */
public class PrepayInfoBean {

    public boolean hasPreVip;
    public boolean hasCombination;
}
