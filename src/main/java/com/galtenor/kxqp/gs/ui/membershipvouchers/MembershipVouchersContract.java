/*
 * Declares the single callback the exchange presenter uses to tell its screen an exchange
 * succeeded.
 */
package com.galtenor.kxqp.gs.ui.membershipvouchers;

/**
 * 定义view接口
 */
public interface MembershipVouchersContract {

    interface MembershipVouchersView {

        /**
         * 兑换成功
         */
        void onExchangeSuccess();

    }

}
