/*
 * Declares the member page contracts: View2 adds loading and WXconfig display to UiHost.UiView,
 * PageHost exposes reload calls, and Presenter adds onCreate to BasePresenter.
 */
package com.galtenor.kxqp.gs.ui.pay.member;

import android.content.Context;

import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.callback2.UiHost;

public class VipMemberContract {

    interface View2 extends UiHost.UiView {
        void hideLoading();

        void showWxConfig(WXconfig data);

        void showLoading(String loading);
    }

    /**
     * A member page the presenter and RefreshListener reload: VipMemberFragment and TransFragment.
     */
    public interface PageHost {
        Context getContext();

        void refreshHeader();

        void refreshAllGoods();
    }

    interface Presenter extends BasePresenter {
        void onCreate();
    }

}
