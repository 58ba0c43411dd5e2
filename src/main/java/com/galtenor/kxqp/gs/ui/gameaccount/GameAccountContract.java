/*
 * Declares the callbacks a game-account screen receives from its presenter: a loading signal,
 * loaded account data from two sources, and one deleted account.
 */
package com.galtenor.kxqp.gs.ui.gameaccount;

import com.galtenor.kxqp.gs.bean.GameAccountBean;
import com.galtenor.kxqp.gs.bean.RiotAccountBean;
import com.galtenor.kxqp.gs.ui.gaccount.AccountBeansWrapper;

public interface GameAccountContract {

    interface GameAccountView{

        void showLoading();

        void onAccountsLoaded(AccountBeansWrapper accountBeansWrapper,RiotAccountBean riotAccount);

        void onAccountDeleted(GameAccountBean googleAccount);
    }
}
