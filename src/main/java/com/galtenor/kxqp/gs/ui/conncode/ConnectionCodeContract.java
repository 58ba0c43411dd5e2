package com.galtenor.kxqp.gs.ui.conncode;

import com.galtenor.kxqp.gs.base.BasePresenter;

import java.util.List;

/**
 * The connection-code purchase page: the price, limit and stock of numbers (ggcode.php, gc 1, CnCodeBean)
 * and the order.
 */
public interface ConnectionCodeContract {

    interface ConnectionPresenterApi extends BasePresenter {
        /** Asks the price info for num numbers; pay true goes on to the order once it arrives. */
        void loadPriceInfo(boolean pay, int num);

        void createOrder(CnCodeBean priceInfo, int num, int payMethod);
    }

    interface ConnectionViewApi {
        void onPriceInfoLoaded(boolean isSuccess, boolean isPaySuccess, CnCodeBean priceInfo);

        void onPaySuccess(List<CodeData.CodeAccount> connCodeRecords);

        void showLoading();

        void showContent();
    }
}
