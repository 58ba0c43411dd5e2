package com.galtenor.kxqp.gs.util;

import android.content.Context;

import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.ui.account.AccountItem;

import java.util.List;

/** The Google accounts signed in inside the space (as the account pages list and remove them). */
public class AccountUtil {

    public static boolean hasAccount(Context context) {
        return !ListUtil.isEmpty(GSUtil.getAllAccounts());
    }

    /** Removes every signed-in Google account, as the account pages remove one (mode 0). */
    public static void removeAccount(Context context) {
        List<AccountItem> accounts = GSUtil.getAllAccounts();
        if (ListUtil.isEmpty(accounts)) {
            return;
        }
        for (AccountItem item : accounts) {
            GameLibManager.getInstance().removeAccount(0, item.account, item.name);
        }
        GSUtil.initDataIsolation(context);
    }
}
