/*
 * Carries a Google-account product offered for purchase and adapts it to the payment library's
 * Goods interface. Price, stock, purchase limits and combined-VIP promotion fields sit on the top
 * level, while Account and PayWay hold prices per account and per payment method. For Goods it
 * reports a fixed type of 4, the id from goodsid, the count from setBuyCount, -1 diamonds and no
 * multi-goods list. getAct lets an A/B member-price group override the server's promotion state.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.payment.Goods;

import java.util.List;

public class GGAccBean implements Goods {
    //每次购买上限
    public int permax;

    //库存上限
    public int totalmax;
    //折扣阈值
    public int threshold;

    //库存余量
    public int totalNum;

    //价格（单位元）
    public double money;

    //提示语
    public String tip;

    //商品id，支付时需要
    public int goodsid;

    //账号类型状态区分
    public int type;

    //账号资料
    public Account account;

    //是否可以购买
    public boolean allow = true;

    //整合会员用的活动金额
    public double actMoney;
    //整合会员用的主持语
    public String actSlogan;
    //服务器整合会员活动状态
    private int setAct;
    //扣减金额
    private double deduceAmount;
    //vip会员天数
    private int vipDay;
    //购买了多少个账户
    private int buyCount = 1;


    private String FAQ;
    private String FAQUrl;
    private String giveActSlogan;

    public int getVipDay() {
        return vipDay;
    }

    public void setVipDay(int vipDay) {
        this.vipDay = vipDay;
    }

    public double getDeduceAmount() {
        return deduceAmount;
    }

    public void setDeduceAmount(double deduceAmount) {
        this.deduceAmount = deduceAmount;
    }

    //0正常，1是为独占版，2是全渠道，3会员价
    public int getAct() {
        // Any of the five member-price A/B groups forces 3, whatever setAct holds. Outside those
        // groups the server value, such as 1 or 2, is passed through unchanged.
        if (AbTestConfig.isMemberPriceGroupOne() || AbTestConfig.isMemberPriceGroupTwo() || AbTestConfig.isMemberPriceGroupThree() ||
                AbTestConfig.isMemberPriceGroupFour() || AbTestConfig.isMemberPriceGroupFive()) {
            return 3;
        } else {
            return setAct;
        }
    }

    public double getActMoney() {
        return actMoney;
    }

    public void setActMoney(double actMoney) {
        this.actMoney = actMoney;
    }

    public String getActSlogan() {
        return actSlogan;
    }

    public void setActSlogan(String actSlogan) {
        this.actSlogan = actSlogan;
    }

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public int getPermax() {
        return permax;
    }

    public void setPermax(int permax) {
        this.permax = permax;
    }

    public int getTotalmax() {
        return totalmax;
    }

    public void setTotalmax(int totalmax) {
        this.totalmax = totalmax;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getGoodsId() {
        return goodsid;
    }

    public void setGoodsId(int goodsid) {
        this.goodsid = goodsid;
    }

    /**
     * Stores the type field, which only toString reads; getType below does not use it.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * This class defines only a getter for this field.
     */
    private int isRebuy;

    public int getIsRebuy() {
        return isRebuy;
    }

    public String getFAQ() {
        return FAQ;
    }

    public void setFAQ(String FAQ) {
        this.FAQ = FAQ;
    }

    public String getFAQUrl() {
        return FAQUrl;
    }

    public void setFAQUrl(String FAQUrl) {
        this.FAQUrl = FAQUrl;
    }

    public String getGiveActSlogan() {
        return giveActSlogan;
    }

    public void setGiveActSlogan(String giveActSlogan) {
        this.giveActSlogan = giveActSlogan;
    }

    /**
     * Account is an inner class, not a static one, so every Account instance is tied to an
     * enclosing GGAccBean.
     */
    public class Account {
        public int number;

        public double money;

        //扣减门槛
        public int threshold;

        //整合会员用的活动金额
        public double actMoney;
        //整合会员用的主持语
        public String actSlogan;
        //扣减金额
        public double deduceAmount;
        //vip天数
        public int vipDay;
        /**
         * Account.toString includes both, and wxPay or aliPay may be null when it
         * runs. GGAccBean.toString reaches it whenever account is non-null.
         */
        public PayWay wxPay;
        public PayWay aliPay;

        public int diamond;
        public int actDiamond;
        public int deduceAmountDiamond;


        @Override
        public String toString() {
            return "Account{" +
                    "number=" + number +
                    ", money=" + money +
                    ", threshold=" + threshold +
                    ", actMoney=" + actMoney +
                    ", actSlogan='" + actSlogan + '\'' +
                    ", deduceAmount=" + deduceAmount +
                    ", vipDay=" + vipDay +
                    ", wxPay=" + wxPay +
                    ", aliPay=" + aliPay +
                    ", diamond=" + diamond +
                    ", actDiamond=" + actDiamond +
                    ", deduceAmountDiamond=" + deduceAmountDiamond +
                    '}';
        }
    }

    /**
     * Prices for one payment method; like Account, it is an inner class tied to a GGAccBean.
     */
    public class PayWay {
        public double money;

        public double actMoney;

        public double deduceAmount;

        public String displaySign;

        @Override
        public String toString() {
            return "PayWay{" +
                    "money=" + money +
                    ", actMoney=" + actMoney +
                    ", deduceAmount=" + deduceAmount +
                    ", displaySign=" + displaySign +
                    '}';
        }
    }


    @Override
    public String toString() {
        // Includes the private isRebuy and setAct, and prints account through Account.toString,
        // which in turn prints both PayWay objects.
        return "GGAccBean{" +
                "allow=" + allow +
                ", permax=" + permax +
                ", totalmax=" + totalmax +
                ", threshold=" + threshold +
                ", totalNum=" + totalNum +
                ", money=" + money +
                ", tip='" + tip + '\'' +
                ", goodsid=" + goodsid +
                ", type=" + type +
                ", account=" + account +
                ", isRebuy=" + isRebuy +
                ", actMoney=" + actMoney +
                ", actSlogan='" + actSlogan + '\'' +
                ", setAct=" + setAct +
                ", deduceAmount=" + deduceAmount +
                ", vipDay=" + vipDay +
                ", FAQ='" + FAQ + '\'' +
                ", FAQUrl='" + FAQUrl + '\'' +
                ", giveActSlogan='" + giveActSlogan + '\'' +
                '}';
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    @Override
    public int getType() {
        // Always the constant 4 for this kind of goods, no matter what setType stored.
        return 4;
    }

    @Override
    public String getId() {
        // goodsid as text, so 12 becomes "12".
        return String.valueOf(goodsid);
    }

    @Override
    public int getCount() {
        // buyCount starts at 1, so a bean on which setBuyCount was never called counts as a single
        // account.
        return buyCount;
    }

    @Override
    public int getDiamond() {
        // Always -1, whatever the diamond fields in Account hold.
        return -1;
    }

    @Override
    public List<Goods> getMultiGoods() {
        return null;
    }


}
