/*
 * Defines the account screen's contract: View2 shows account and prepay data, and BindCallback
 * reports bind success.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.PrepayInfoBean;

public interface MineContract {
    interface BindCallback {
        void onBindResult(boolean success);
    }

    interface View2 {
        // 显示是我的界面
        void showWrapper(AccountBeansWrapper wrapper);

        // 展示预支付信息
        void showPrepayInfo(PrepayInfoBean bean);
    }

    interface Presenter extends BasePresenter {

    }
}
