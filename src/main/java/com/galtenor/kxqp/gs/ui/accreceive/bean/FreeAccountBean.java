package com.galtenor.kxqp.gs.ui.accreceive.bean;

/**
 * The user's free-account state: grab, queue subscription and boosts. finish is 1 once the
 * account was received.
 */
public class FreeAccountBean {
    public int finish;
    public GrabsBean grabs;
    public SubscribeBean subscribe;
    public RankNum rankNum;

    public GrabsBean getGrabs() {
        return grabs;
    }

    public SubscribeBean getSubscribe() {
        return subscribe;
    }

    public RankNum getRankNum() {
        return rankNum;
    }
}
