/*
 * Defines the contract between the login screens and their presenter: a view calls Presenter
 * methods to start SMS, password, QQ or WeChat login, and View2 holds the callbacks for login
 * outcomes, next steps, loading state and closing.
 */
package com.galtenor.kxqp.gs.ui.login;

import com.galtenor.kxqp.gs.base.BasePresenter;

public interface LoginContract {

    interface Presenter extends BasePresenter {

        void requestSmsCode(int requestCode, String phoneNumber);

        void checkPhoneRegistered(String phone, String countryCode);

        void submitPhoneLogin(String phone, String code);

        void wechatLogin();

        void loginWithPassword(String phone, String pwd);

        void qqLogin();

        /**
         * Both fragments call this from onDestroy before the base class teardown.
         */
        void release();
    }

    interface View2 {
        void onLoginResult(boolean isValid, String oldPhone, int stepVerifyPhoneLogin);

        void onStepResult(boolean isHaveExcellToken, boolean isFuliWifi);

        void showLoading();

        void hideLoading();

        void finishPage();
    }
}
