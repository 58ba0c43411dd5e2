package com.galtenor.user.account.bean.request;

/**
 * Account to register with WeChat (user/wxregister): the WeChat ids and the verified phone.
 */
public class AccountInfo {
    public String openId;
    public String unionId;
    public String phoneNumber;
    public String verifyCode;
    public String inviteCode;
}
