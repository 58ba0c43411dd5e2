/*
 * Declares the callbacks a purchase screen gets from RiotAccountPresenter: loading with a message,
 * hide loading, loaded price config, and the available payment channels.
 */
package com.galtenor.kxqp.gs.ui.gameaccount;

import com.galtenor.kxqp.gs.bean.AllRiotAccountPriceBean;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;

import java.util.List;

public class RiotAccountContract {
    public interface RiotAccountView {

        void showLoading(String loadgingMsg);
        void hideLoading();

        void onPriceLoaded(AllRiotAccountPriceBean priceConfig);

        void onPaymentsLoaded(List<PaymentChannel> paymentchannelsList);
    }
}
