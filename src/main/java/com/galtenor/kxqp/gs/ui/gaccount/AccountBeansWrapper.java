/*
 * Groups a list of AccountBean with an account name, a suffix, a bind code, an extra string and a
 * public selected flag. The list is held by reference, and getAccountBeanList returns null until
 * the setter is called.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import java.util.List;

public class AccountBeansWrapper {
    private List<AccountBean> accountBeanList;
    private String accountName;
    private String accountSuffix;
    private int bind;
    private String extra;

    /**
     * Starts false; nothing in this class changes it.
     */
    public boolean selected = false;

    /**
     * Only a bind code of exactly 1 counts as bound.
     */
    public boolean isBound() {
        return bind == 1;
    }

    public List<AccountBean> getAccountBeanList() {
        return accountBeanList;
    }

    public void setAccountBeanList(List<AccountBean> accountBeanList) {
        this.accountBeanList = accountBeanList;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountSuffix(String accountSuffix) {
        this.accountSuffix = accountSuffix;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // The output leaves out extra and selected.
        return "AccountBeansWrapper{" +
                "accountBeanList=" + accountBeanList +
                "" + accountName +
                "" + accountSuffix + '\'' +
                ", bind=" + bind +
                '}';
    }
}
