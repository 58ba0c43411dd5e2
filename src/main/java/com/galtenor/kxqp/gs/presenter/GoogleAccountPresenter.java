package com.galtenor.kxqp.gs.presenter;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.listener.AccountCallback;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.account.AccountContract;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

/**
 * The Google account list of GoogleAccountManager, through the account tab's own presenter
 * (gs.ui.account.AccountPresenter): it loads the accounts signed in inside the space, switches the
 * current one, removes one and starts the add flow (its result comes back as request 1).
 */
public class GoogleAccountPresenter extends AccountPresenter {

    private com.galtenor.kxqp.gs.ui.account.AccountPresenter accounts;

    @Override
    public void attach(AccountCallback.Listener listener) {
        super.attach(listener);
        accounts = new com.galtenor.kxqp.gs.ui.account.AccountPresenter(new AccountContract.View2() {
            @Override
            public void onAccountsLoaded(List<AccountItem> list) {
                if (GoogleAccountPresenter.this.listener != null) {
                    GoogleAccountPresenter.this.listener.onAccountsLoaded(list);
                }
            }

            @Override
            public void onConfigSwitched() {
                // Called once a switch is done.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GoogleAccountPresenter.this.listener != null) {
                            GoogleAccountPresenter.this.listener.onAccountListChanged();
                        }
                    }
                });
            }

            @Override
            public void onUnreadChanged(boolean hasUnread) {
            }

            @Override
            public void onNewVersionResult(Bundle bundle) {
            }

            @Override
            public void onShareGameResult(ShareGameBean clickGameBean, com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia media) {
            }
        }, listener.getContext());
    }

    public void loadAccounts() {
        accounts.initAccounts();
    }

    public void refreshAccounts() {
        accounts.initAccounts();
    }

    /** The account's config becomes the current one. */
    public void onAccountClick(String type) {
        accounts.switchConfig(type);
    }

    /** Asks before removing the account; the list is loaded again after it. */
    public void onAccountLongClick(final int mode, final Account account, final String type, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(ResourceUtil2.getString(context, "remove_google_account"))
                .setPositiveButton(ResourceUtil2.getString(context, "confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ThreadPool.ioAfterSerial(new Runnable() {
                            @Override
                            public void run() {
                                accounts.removeAccount(mode, account, type);
                            }
                        });
                    }
                })
                .setNegativeButton(ResourceUtil2.getString(context, "cancel"), null)
                .show();
    }

    /** Opens the add-account flow for the account type with the chosen config. */
    public void addAccount(int mode, String accountType, String config) {
        accounts.loginGoogleAccount(mode, accountType, config);
    }

    @Override
    public void release() {
        if (accounts != null) {
            accounts.dismissShare();
        }
        super.release();
    }
}
