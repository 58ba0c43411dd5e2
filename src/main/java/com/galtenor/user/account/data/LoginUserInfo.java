/*
 * Plain data holder for a user's profile and login fields, with public mutable fields and no
 * behaviour. USER_TYPE_LOGIN and USER_TYPE_REGISTER are the constants 0 and 1, and no field in
 * this class refers to them.
 */
package com.galtenor.user.account.data;

public class LoginUserInfo {

   public static final int USER_TYPE_LOGIN = 0;
   public static final int USER_TYPE_REGISTER = 1;
   /**
    * 用户的phoneNum号码
    */
   public String phoneNum;
   public int rid;

   /**
    * 验证码
    */
   public long veriStr;
   /**
    * 当前时间
    */
   public long curtime;
   public int flag;
   public String nickname;
   public String wx_nickname;
   public String headIconUrl;
   public int sex;//用户性别
   public String birthday;
   /**
    * vip等级
    */
   public int vip;
   /**
    * 当前所在的游戏
    */
   public String current;
   public long endTime;
   /**
    * 0:已经是老用户,1:新注册用户
    */
   public int newUser;
   /**
    * 是否第一次付费,1:第一次付费，0：不是
    */
   public int firstPay;

   /**
    * 是否设置密码,1:设置，0：未设置
    */
   public int isset_pwd;

   /**
    * 用户open_id(微信)
    */
   public String open_id;
}
