package com.galtenor.kxqp.avds.socket;

/**
 * The tag the ad server gave one ad type, and the strategy type it runs under.
 */
public class AdTagBean {
    public String tag;
    public String ty;
}
