package com.galtenor.kxqp.gs.ui.accreceive.bean;

/**
 * The free-account grab part of FreeAccountBean: its status, the quota and time of a round and
 * how many accounts were taken.
 */
public class GrabsBean {
    public int status;
    public int quota;
    public String time;
    public int num;
}
