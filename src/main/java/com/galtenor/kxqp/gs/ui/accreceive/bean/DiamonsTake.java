package com.galtenor.kxqp.gs.ui.accreceive.bean;

/**
 * The answer to a diamond claim for a free account: whether the diamonds are claimed, whether
 * the account was signed in and the profile completed (1 done, 0 still to do), how many diamonds
 * were given, and the profile the edit page starts from.
 */
public class DiamonsTake {
    public int statusReceive;
    public int statusLogin;
    public int statusModify;
    public int diaNum;
    public String userName;
    public String userSignature;
    public String userImage;
    public String sex;
    public String birthday;

    public int getStatusReceive() {
        return statusReceive;
    }

    public int getStatusLogin() {
        return statusLogin;
    }

    public int getStatusModify() {
        return statusModify;
    }

    public int getDiaNum() {
        return diaNum;
    }

    @Override
    public String toString() {
        return "DiamonsTake{statusReceive=" + statusReceive + ", statusLogin=" + statusLogin
                + ", statusModify=" + statusModify + ", diaNum=" + diaNum + '}';
    }
}
