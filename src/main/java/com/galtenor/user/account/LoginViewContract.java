package com.galtenor.user.account;

import com.galtenor.user.account.base.BasePresenter;

/**
 * Extends BasePresenter without adding members, giving a separate named type.
 */
public interface LoginViewContract extends BasePresenter {
}
