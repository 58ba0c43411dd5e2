/*
 * Contract for the account screen. The presenter loads payment channels, the page state, suggested
 * overseas games and account info, and checks whether an order is paid. View2 receives each
 * result, with showLoading and dismissLoading bracketing the order check.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import android.content.Context;

import com.galtenor.kxqp.bean.PageTransHasType;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.data.PayParamExtraData;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;
import java.util.Map;

public interface GGAccountContract {

    interface View2{
        void showPaySupportList(List<PaymentChannel> paymentChannels);

        void showPageTransType(PageTransHasType pageTransHasType);

        void showOverseaGames(List<GaltenorAppInfo> overseaGames);

        void showGAccount(GGAccBean ggAccBean);

        void showLoading(String tips);

        /**
         * The overload with paramExtraData is used when the account info is allowed; the
         * one-argument form is used otherwise, including with null when loading fails.
         */
        void showGAccount(GGAccBean ggAccBean, PayParamExtraData paramExtraData);

        void dismissLoading();
    }

    interface Presenter extends BasePresenter{
        void loadPayList();

        void loadPageTransType();

        void loadOverseaGames(Context context);

        void loadGAccount(Map<String, String> paramMap, PayParamExtraData paramExtraData);

        /**
         * The result is returned to the caller directly rather than through View2, so the call
         * blocks until the check finishes.
         */
        boolean checkOrderPaid(String orderNo);
    }
}
