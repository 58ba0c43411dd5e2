package com.galtenor.kxqp.gs.ui.medal.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Mall response data: the user's prize data, coupon goods, avatar goods and coupon red packets,
 * with JSON keys matched by field name except where annotated. RedPacketInfo keeps private fields
 * behind accessors and carries a remaining-exchange counter that reduceLeftExchangeCount lowers in
 * memory.
 */
public class MallResult {

    /**
     * Int type codes: 0 for avatar goods, 1 for coupon red packets.
     */
    public static final int TYPE_AVATAR = 0;//头像相关
    public static final int TYPE_RED_ENVELOPE = 1;//点券红包


    /**
     * 用户相关数据
     */
    public PrizeResult user;
    /**
     * 点券
     */
    public List<GoodsInfo> couponList;

    /**
     * 点券红包
     */
    @SerializedName("redenvelopeList")
    public List<RedPacketInfo> redPacketList;

    /**
     * 头像相关
     */
    public List<GoodsInfo> avatarList;

    @Override
    public String toString() {
        return "MallResult{" +
            "user=" + user +
            ", couponList=" + couponList +
            ", avatarList=" + avatarList +
            '}';
    }

    public static class GoodsInfo {

        public int id;
        public String name;
        public String img;
        public int value;
        public int isExchange;

        /**
         * Sets every field except id, which stays 0 unless filled another way.
         */
        public GoodsInfo(String name, String img, int value, int isExchange) {
            this.name = name;
            this.img = img;
            this.value = value;
            this.isExchange = isExchange;
        }

        @Override
        public String toString() {
            return "GoodsInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", value=" + value +
                ", isExchange=" + isExchange +
                '}';
        }
    }

    /**
     * 点券红包信息
     */
    public static class RedPacketInfo {
        /**
         * Plain private fields that Gson fills through reflection, which reaches private members.
         */
        private int id;
        private String name;
        private String type;
        private int price;
        private int bonus;
        /**
         * Filled from the JSON key max_exchange_quantity, yet read and decremented as the number
         * of exchanges left.
         */
        @SerializedName("max_exchange_quantity")
        private int leftExchangeCount;

        public int getBonus() {
            return bonus;
        }

        public int getId() {
            return id;
        }

        public int getLeftExchangeCount() {
            return leftExchangeCount;
        }

        public String getName() {
            return name;
        }

        public int getPrice() {
            return price;
        }

        public String getType() {
            return type;
        }

        public boolean isMasterOnly(){
            // Calling equals on the literal keeps this false, not failing, when type is null.
            return "gamegod".equals(type);
        }

        public void reduceLeftExchangeCount(){
            // Subtracts one with no lower bound, so a count of 0 becomes -1.
            --leftExchangeCount;
        }

        public void setBonus(int bonus) {
            this.bonus = bonus;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLeftExchangeCount(int leftExchangeCount) {
            this.leftExchangeCount = leftExchangeCount;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "RedPacketInfo{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", type='" + type + '\'' +
                    ", price=" + price +
                    ", bonus=" + bonus +
                    ", leftExchangeCount=" + leftExchangeCount +
                    '}';
        }
    }
}
