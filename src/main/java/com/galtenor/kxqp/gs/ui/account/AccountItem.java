/*
 * Plain holder pairing a display name with an Android Account and a flag marking it active.
 */
package com.galtenor.kxqp.gs.ui.account;

import android.accounts.Account;

public class AccountItem {
    public String name;
    public Account account;
    public boolean active;

    public AccountItem(String name, Account account) {
        this.name = name;
        this.account = account;
    }

    public AccountItem() {
    }
}
