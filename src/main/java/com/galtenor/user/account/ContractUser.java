package com.galtenor.user.account;

import com.galtenor.user.account.base.BasePresenter;

/**
 * Contracts between the account-entry presenters (presenters.entrance) and their views.
 */
public interface ContractUser {

    interface IPresenterActivityLogin extends BasePresenter {
    }

    interface IPresenterTryLogin extends BasePresenter {
    }

    interface IPresenterTryLoginFreePwd extends BasePresenter {
    }

    interface IViewTryLogin {
        void onError();

        void onAccountNotExist();

        void onAccountWithNoPwd();

        void onAccountHasPwd();

        void onVipAccountNewDevice();

        void onWxLoginSuccess(String userInfo);

        void onWxNotBind(String openId, String nickName);
    }

    interface IViewTryLoginFreePwd {
        void onError();

        void onLoginSuccess(String userInfo);

        void onAccountNotExist();

        void onPhoneCheckFailed();

        void onWxLoginSuccess(String userInfo);

        void onWxNotBind(String openId, String nickName);
    }
}
