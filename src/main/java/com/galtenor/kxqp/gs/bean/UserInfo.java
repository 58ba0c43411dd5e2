package com.galtenor.kxqp.gs.bean;

/**
 * The logged-in user as stored in the "USERINFO" preferences (UserRepository.getUserInfo).
 */
public class UserInfo {
    public int vip;
    public String nickName;
    public String userName;
    public int sex;
    public String birthday;
    public String rid;
    /** VIP end time in milliseconds, as text. */
    public String endTime;
    public String currentTime;
    public boolean switchAccout;
    public boolean userStatus;
    public int diamond;
    public String pwd;
    public int firstPay;
}
