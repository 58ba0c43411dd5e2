package com.galtenor.user.account;

import com.galtenor.user.account.base.BasePresenter;

/**
 * Presenter side of the password-free login page (FragmentFreePassword).
 */
public interface FreePasswordContract extends BasePresenter {

    void login(String phoneNumber);

    void loginWithWx(String requestParams);

    void release();
}
