package com.galtenor.kxqp.gs.listener;

import android.content.Context;

import com.galtenor.kxqp.gs.ui.account.AccountItem;

import java.util.List;

/** What an account screen hears from its AccountPresenter. */
public interface AccountCallback {

    interface Listener {
        /** The Google accounts signed in inside the space, on the main thread. */
        void onAccountsLoaded(List<AccountItem> accountList);

        /** The current account changed: the list is drawn again. */
        void onAccountListChanged();

        Context getContext();
    }
}
