/*
 * Holds the list of login accounts as an observable value, shared through the static instance. It
 * loads accounts from GSUtil when created and reloads them whenever the accounts-changed broadcast
 * arrives. Reads through getValue go to getAccounts, which returns an empty list until a game is
 * running, then loads once and afterwards returns the stored list.
 */
package com.galtenor.kxqp.gs.receiver;

import android.content.Intent;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.zero.support.core.observable.BroadcastObservable;
import com.zero.support.core.observable.Observable;
import com.zero.support.core.observable.Observer;

import java.util.Collections;
import java.util.List;

public class LoginAccountsCache extends Observable<List<AccountItem>> {


    public static final LoginAccountsCache instance = new LoginAccountsCache();

    private final BroadcastObservable loginObservable = new BroadcastObservable("com.galtenor.kxqp.platform.action.accounts.LOGIN_ACCOUNTS_CHANGED");
    private final Observer<Intent> loginListener = new Observer<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            setValue(GSUtil.getAllAccounts());
        }
    };

    public LoginAccountsCache() {
        setValue(GSUtil.getAllAccounts());
        loginObservable.observe(loginListener);
    }

    @Override
    public List<AccountItem> getValue() {
        return getAccounts();
    }

    /**
     * Only getAccounts sets this; broadcast reloads do not, so the first read while a game runs
     * still loads the accounts again.
     */
    private boolean loaded = false;

    public synchronized List<AccountItem> getAccounts() {
        if (!loaded) {
            if (GameUtil.isGameRunning()) {
                List<AccountItem> allAccounts = GSUtil.getAllAccounts();
                loaded = true;
                setValue(allAccounts);
            } else {
                return Collections.emptyList();
            }
        }
        return super.getValue();
    }
}
