/*
 * Contract for the account actions screen. The presenter performs an action or loads a single
 * action for a given gms type, or loads all actions, and View2 shows either the actions bean or
 * the single result.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.ui.account.GaActionBean;
import com.galtenor.kxqp.gs.ui.account.SingleGaActionGetResult;

public interface GaActionContract {
    interface View2{
        void showGaAction(GaActionBean actionBean);

        void showSingleGaAction(SingleGaActionGetResult getResult);
    }

    interface Presenter extends BasePresenter{
        void performAction(int gmsType);

        void loadSingleAction(int gmsType);

        void loadActions();
    }
}
