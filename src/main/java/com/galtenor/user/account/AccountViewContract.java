/*
 * Adds no members; it only names a distinct BasePresenter subtype.
 */
package com.galtenor.user.account;

import com.galtenor.user.account.base.BasePresenter;

public interface AccountViewContract extends BasePresenter {
}
