/*
 * Stand-in for the Honor push SDK, which no registry serves. Push from Honor is not available
 * here: the device is never reported as supported and no token or message arrives.
 */
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
    private final int type;
    private final String data;

    public HonorPushDataMsg(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
