package com.galtenor.kxqp.gs.presenter;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.listener.AccountCallback;

/** Presenter of an account screen (BasicActivity): it reports to the screen's listener. */
public abstract class AccountPresenter implements BasePresenter {

    protected AccountCallback.Listener listener;

    public void attach(AccountCallback.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void initData() {
    }

    @Override
    public void release() {
        listener = null;
    }
}
