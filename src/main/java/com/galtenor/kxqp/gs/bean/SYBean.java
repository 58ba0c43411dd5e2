/*
 * Carries an account's external contact ids; isWxFriends is true only when has equals SHOW_MEDAL
 * (1), and toString prints just that flag.
 */
package com.galtenor.kxqp.gs.bean;

public class SYBean {
    //隐藏徽章
    public static final int HIDE_MEDAL = 0;
    //显示徽章
    public static final int SHOW_MEDAL = 1;

    public String account_id;
    //是否有企微参数，0 -- 无；1 -- 有
    public int has;
    public String external_userid;
    //公司名字corpId
    public String corpid;
    //用户的微信id
    public String unionid;

    public boolean isWxFriends() {
        return has == SHOW_MEDAL;
    }

    @Override
    public String toString() {
        return "HasIcon{" +
                " has=" + has + '}';
    }
}
