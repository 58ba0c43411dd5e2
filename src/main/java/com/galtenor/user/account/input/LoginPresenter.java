package com.galtenor.user.account.input;

import android.content.Context;

import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.binding.SessionManager;
import com.galtenor.user.account.presenters.entrance.PresenterActivityLogin;
import com.galtenor.user.account.util.PwdFreeLoginUtil;

/**
 * Presenter of ActivityLogin: before the first page it asks the server whether the
 * password-free login is open for this device (PresenterActivityLogin).
 */
public class LoginPresenter implements BasePresenter {

    private final PresenterActivityLogin presenter = new PresenterActivityLogin();

    @Override
    public void initData() {
        presenter.initData();
    }

    /**
     * The callback is called once, on the main thread.
     */
    public void prefetchFreeLogin(Context context, final SessionManager.SessionCallback callback) {
        presenter.getFreePwdLoginStatus(context, new PwdFreeLoginUtil.StatusListener() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailed() {
                callback.onFailure();
            }
        });
    }

    public void release() {
        presenter.onDestroy();
    }
}
