package com.galtenor.kxqp.gs.bean;

/**
 * The VIP campaign that the switch response announces ("adServingVipActivity"): whether one runs
 * (isAct 1) and its slogan.
 */
public class VipActivityInfo {
    public final int isAct;
    public final String slogan;

    public VipActivityInfo(int isAct, String slogan) {
        this.isAct = isAct;
        this.slogan = slogan;
    }

    public boolean isActive() {
        return isAct == 1;
    }

    public String getSlogan() {
        return slogan;
    }
}
