package com.galtenor.kxqp.gs.coupon;

/**
 * The coupon-activity page: the presenter loads the reward slots and claims one; the view shows
 * them and the outcome of a claim.
 */
public interface CouponContract {

    interface Presenter {
        void initData();

        void release();

        /** Claims the reward of the given value. */
        void receive(int reward);
    }

    interface View {
        /** The slots loaded (null when none came), and whether the request succeeded. */
        void apply(CouponModel couponModel, boolean success);

        /** The outcome of claiming the reward of the given value. */
        void receiveResult(int reward, boolean success);
    }
}
