/*
 * Marker interface giving the account presenter the share presenter's methods.
 */
package com.galtenor.kxqp.gs.ui.account;

import com.galtenor.kxqp.gs.ui.setting.ShareContract;

public interface Presenter extends ShareContract.SharePresenter {
}
