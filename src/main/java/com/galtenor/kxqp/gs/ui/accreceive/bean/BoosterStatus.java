package com.galtenor.kxqp.gs.ui.accreceive.bean;

/** The answer to a queue booster: status 1 when it worked, forward the places moved up. */
public class BoosterStatus {
    public int status;
    public int forward;

    @Override
    public String toString() {
        return "BoosterStatus{status=" + status + ", forward=" + forward + '}';
    }
}
