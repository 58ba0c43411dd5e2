package com.galtenor.kxqp.gs.ui.medal.model;

/**
 * A server result of wearing or taking off a decoration: the new wear state. isSuccess and msg
 * are filled in locally from the response code and message.
 */
public class WearResult {
    public int isWear;
    public boolean isSuccess;
    public String msg;

    @Override
    public String toString() {
        return "WearResult{isWear=" + isWear + ", isSuccess=" + isSuccess + ", msg='" + msg + "'}";
    }
}
