/*
 * Callback interface the account screen implements so its presenter can hand back loaded accounts,
 * finished config switches and whether unread messages exist.
 */
package com.galtenor.kxqp.gs.ui.account;

import com.galtenor.kxqp.gs.ui.setting.ShareContract;

import java.util.List;

public interface AccountContract {
    public interface View2 extends ShareContract.ShareCallback {

        void onAccountsLoaded(List<AccountItem> accounts);

        void onConfigSwitched();

        void onUnreadChanged(boolean hasUnread);
    }
}
