package com.galtenor.kxqp.bean;

/**
 * A ban notice: banType 0 means not banned; banText is shown to the user.
 */
public class WarnInfo {
    public int banType;
    public String banText;
}
