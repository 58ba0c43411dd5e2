package com.galtenor.kxqp.gs.bean;

/**
 * The signed-in user's VIP auto-renew contract, as the auto-renew management page shows it.
 */
public class VipAutoRenewInfo {
    /** 1 while the contract renews automatically, 0 once it is off. */
    public int isAuto;
    /** The package that renews. */
    public String title;
    /** The amount taken at each renewal. */
    public String price;
    /** The date of the next renewal. */
    public String nextPayDate;
}
