package com.galtenor.kxqp.gs.ui.gaccount.receive;

import com.galtenor.kxqp.gs.base.BasePresenter;

/**
 * The free Google-account receive page: the presenter loads the offer ({@link ReceiveBean}) and
 * starts its payment; the view shows the offer.
 */
public interface ReceiveContract {

    interface ReceivePresenter extends BasePresenter {
        /**
         * Pays for the offer: payWay 1 Alipay, 2 WeChat Pay; then count, vip type, goods id and
         * goods type, as PayClient.pay takes them.
         */
        void requestPay(int payWay, int count, int vipType, int goodsId, int goodsType);
    }

    interface ReceiveView {
        void showLoading();

        void hideLoading();

        /**
         * success is false when the request failed or did not answer code 1.
         */
        void setUpData(boolean success, ReceiveBean receiveBean);
    }
}
