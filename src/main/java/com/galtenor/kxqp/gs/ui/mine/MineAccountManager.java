package com.galtenor.kxqp.gs.ui.mine;

import com.galtenor.kxqp.gs.ui.account.AccountItem;

import java.util.List;

/**
 * Caches the Google accounts of the space for the Google-account entrance. The cache is filled
 * once, the first time the entrance asks for it ({@link #needRefresh()}).
 */
public class MineAccountManager {

    private static volatile MineAccountManager instance;

    private AccountInfo accountInfo;

    public static MineAccountManager getInstance() {
        if (instance == null) {
            synchronized (MineAccountManager.class) {
                if (instance == null) {
                    instance = new MineAccountManager();
                }
            }
        }
        return instance;
    }

    private MineAccountManager() {
    }

    /**
     * True until account info has been set.
     */
    public boolean needRefresh() {
        return accountInfo == null;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * The Google accounts of the space.
     */
    public static class AccountInfo {
        public final List<AccountItem> accounts;

        public AccountInfo(List<AccountItem> accounts) {
            this.accounts = accounts;
        }
    }
}
