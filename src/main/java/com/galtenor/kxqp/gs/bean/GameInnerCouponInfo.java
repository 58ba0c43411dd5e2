/*
 * Plain data holder for the WeChat, Alipay and friends-pay channel, pay-way and amount values of
 * an in-game coupon, with the coupon itself in coupon; it has no logic beyond a debug string.
 */
package com.galtenor.kxqp.gs.bean;

import com.galtenor.kxqp.bean.CouponBean;

/**
 * 微信、支付宝主动页面内置优惠券的实体类
 */

public class GameInnerCouponInfo {
     public int wxChannel;
     public int aliChannel;
     public double wxMoney;
     public double wxActMoney;
     public double alMoney;
     public double alActMoney;
     public int wxAboutPayWay;
     public int aliAboutPayWay;
     public int friendsPayWay;
     public int friendsChannel;
     public CouponBean coupon;

     @Override
     public String toString() {
          // The debug string leaves out the channel fields and the coupon.
          return "GameInnerCouponInfo{" +
                  "wxMoney=" + wxMoney +
                  ", wxMoney=" + wxActMoney +"alMoney="+alMoney+", alActMoney="+alActMoney+
                  ", wxAboutPayWay=" + wxAboutPayWay +
                  ", aliAboutPayWay=" + aliAboutPayWay +
                  ", friendsPayWay=" + friendsPayWay +
                  '}';
     }

}
