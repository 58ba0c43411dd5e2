package com.galtenor.kxqp.gs.bean;

/**
 * Adds VIP-specific request fields to those inherited from RequestGood.
 */
public class VipRequest extends RequestGood {


    public String entrance_flag;

    public String rid;

    /**
     * Compared as a string, so the exact spelling "upgradeGame" matters.
     */
    public static final String FLAG_UPGRADE_GAME = "upgradeGame";

    public int isnew;


    public String listtype;

    /**
     * The A/B group (or display style) the request is made under.
     */
    public String abtest;





}
