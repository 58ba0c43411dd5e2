package com.galtenor.kxqp.gs.bean;

/**
 * What the user-info events carry to the dialogs: the VIP time left, in milliseconds.
 */
public class UserAboutInfo {
    public long countDownTime;
}
