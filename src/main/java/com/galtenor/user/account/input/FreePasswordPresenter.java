package com.galtenor.user.account.input;

import android.content.Context;

import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.ContractUser;
import com.galtenor.user.account.FreePasswordContract;
import com.galtenor.user.account.presenters.entrance.PresenterFreePwd;

/**
 * Password-free login of FragmentFreePassword. The requests are PresenterFreePwd's; its outcomes
 * are handed to the page's LoginListener.
 */
public class FreePasswordPresenter implements FreePasswordContract {

    private final PresenterFreePwd presenter;

    public FreePasswordPresenter(Context context, final AccountCallbacks.LoginListener listener) {
        presenter = new PresenterFreePwd(context, new ContractUser.IViewTryLoginFreePwd() {
            @Override
            public void onError() {
                listener.onFinish();
            }

            @Override
            public void onLoginSuccess(String userInfo) {
                listener.onMessage(userInfo);
            }

            @Override
            public void onAccountNotExist() {
                listener.onNotRegistered();
            }

            @Override
            public void onPhoneCheckFailed() {
                listener.onReset();
            }

            @Override
            public void onWxLoginSuccess(String userInfo) {
                listener.onError(userInfo);
            }

            @Override
            public void onWxNotBind(String openId, String nickName) {
                listener.onResult(openId, nickName);
            }
        });
    }

    @Override
    public void initData() {
        presenter.initData();
    }

    @Override
    public void login(String phoneNumber) {
        presenter.tryLogin(phoneNumber);
    }

    @Override
    public void loginWithWx(String requestParams) {
        presenter.tryWxLogin(requestParams);
    }

    @Override
    public void release() {
        presenter.onDestroy();
    }
}
