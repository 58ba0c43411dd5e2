package com.galtenor.kxqp.gs.ui.make_money.model;

/**
 * 邀请信息 (user/inviteMsg): poster image, reward days and the share links.
 */
public class InviteMsg {
    public String img;
    public String day;
    public String apk;
    public String php;
}
