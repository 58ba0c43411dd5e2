package com.galtenor.kxqp.gs.ui.accreceive.bean;

/**
 * The queue subscription part of FreeAccountBean. status 1 is not queued, 2 queued, 3 queued
 * successfully; curRank and backNum are the users before and behind, pveNum the places moved up.
 */
public class SubscribeBean {
    public int status;
    public int curRank;
    public int backNum;
    public int pveNum;
    public String time;

    public String getTime() {
        return time;
    }
}
