/*
 * Declares the callbacks a payment screen implements so a presenter can show progress, start a
 * payment, return a pay code or end the purchase early.
 */
package com.galtenor.kxqp.gs.zhifu;

import com.galtenor.kxqp.gs.callback2.UiHost;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;

public interface PaymentContract {
    interface PaymentView extends UiHost.UiView {
        void onPayCode(int code);

        void isFastClick();

        void onPayStart(GGAccBean bean, String orderId);

        void onMessage(String msg);

        void onPayRequest(GameBuyOpGoodsActivity.PayResult result);
    }
}
