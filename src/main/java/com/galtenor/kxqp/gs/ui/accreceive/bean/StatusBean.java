package com.galtenor.kxqp.gs.ui.accreceive.bean;

/**
 * The server's answer to a free-account grab or claim: its status code.
 */
public class StatusBean {
    public int status;

    @Override
    public String toString() {
        return "StatusBean{status=" + status + '}';
    }
}
