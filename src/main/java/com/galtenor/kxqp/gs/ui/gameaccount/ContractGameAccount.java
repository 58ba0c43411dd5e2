/*
 * Declares a presenter that adds nothing to BasePresenter and a view that takes a progress call,
 * account data and a bind result.
 */
package com.galtenor.kxqp.gs.ui.gameaccount;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.RiotAccountBean;
import com.galtenor.kxqp.gs.ui.gaccount.AccountBeansWrapper;

public interface ContractGameAccount {
    interface GAPresenter extends BasePresenter {

    }

    /**
     * A view implementation must handle all three calls; each returns void, so nothing flows back
     * to the caller.
     */
    interface GAView {
        void showProgress();

        /**
         * 数据响应
         *
         * @param wrapper
         * @param riotAccountBean
         */
        void response(AccountBeansWrapper wrapper, RiotAccountBean riotAccountBean);

        /**
         * Bind完成后 回调
         *
         * @param success
         */
        void bindResponse(boolean success);
    }
}
