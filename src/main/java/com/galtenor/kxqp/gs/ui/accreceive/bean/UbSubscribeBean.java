package com.galtenor.kxqp.gs.ui.accreceive.bean;

/** The answer to leaving the free-account queue: status 1 when it worked. */
public class UbSubscribeBean {
    public int status;

    @Override
    public String toString() {
        return "UbSubscribeBean{status=" + status + '}';
    }
}
