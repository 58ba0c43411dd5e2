/*
 * Marks RiotAccountPresenter as an IPresenter without adding any methods.
 */
package com.galtenor.kxqp.gs.ui.gameaccount;

import com.galtenor.kxqp.gs.base.IPresenter;

public interface RiotAccountPresenterContract extends IPresenter {
}
