package com.galtenor.kxqp.gs.coupon;

import java.util.ArrayList;

/**
 * The reply of the coupon-activity list: the rewards the user has claimed ("user"). The presenter
 * marks those COMPLETED and pads the list with READY slots.
 */
public class CouponModel {

    public ArrayList<User> user;

    public enum Status {
        /** Can be claimed. */
        READY,
        /** Already claimed. */
        COMPLETED
    }

    public static class User {
        public Status status;

        @Override
        public String toString() {
            return "User{status=" + status + '}';
        }
    }

    /**
     * The reply of a claim: the VIP level and end time the server granted.
     */
    public static class VipReward {
        public int vip;
        public String endTime;

        @Override
        public String toString() {
            return "VipReward{vip=" + vip + ", endTime='" + endTime + "'}";
        }
    }

    @Override
    public String toString() {
        return "CouponModel{user=" + user + '}';
    }
}
