package com.galtenor.kxqp.gs.ui.make_money.model;

/**
 * 我的邀请码 (user/inviteCode).
 */
public class InviteCode {
    public String code;
}
