/*
 * Declares the view callbacks a game mall screen implements so payment and loading state can be
 * pushed to it: the available payment channels, purchase dialogs for two kinds of account with the
 * chosen channel and extra pay parameters, and a loading indicator.
 */
package com.galtenor.kxqp.gs.ui.game_mall;

import com.galtenor.kxqp.gs.bean.RiotAccountPriceBean;
import com.galtenor.kxqp.gs.data.PayParamExtraData;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;

import java.util.List;

public interface GameMallContract {

    interface View2 {

        /**
         * 更新支付方式
         *
         * @param payList 返回可用支付方式
         */
        void updatePayList(List<PaymentChannel> payList);

        void showGGAccountPay(GGAccBean bean, PaymentChannel channel, PayParamExtraData extra);

        void showRiotAccountPay(RiotAccountPriceBean bean, PaymentChannel channel, PayParamExtraData extra);

        /** 显示加载中
         * @param message 提示文本
         */
        void showLoading(String message);

        /**
         * 隐藏加载中提示
         */
        void hideLoading();
    }
}
