/*
 * A BroadcastReceiver that keeps the home screen's account and accelerate cards in step with the
 * Google account state. The constructor registers it for package-prefixed actions, subscribes to
 * updates from the account view wrapper and schedules a first load 2 seconds later. unregister
 * undoes both registrations and sets the released flag. loadAccounts reads the accounts on the
 * serial pool, stores their count and cache, may report login events, and then refreshes the cards
 * on the main thread. Broadcasts either resync the bought account on the io pool before
 * refreshView, or call refreshView directly.
 */
package com.galtenor.kxqp.gs.ui.home.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.component.accelerate.AccelerateCard;
import com.galtenor.kxqp.gs.ui.component.accelerate.info.AccelerateInfo;
import com.galtenor.kxqp.gs.ui.component.account.AccountCard;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.ui.ipc.UpdateCallback;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;

import java.util.List;

/**
 * @des 谷歌账号处理类
 */
public class GoogleAccountPresenter extends BroadcastReceiver {
    /**
     * Action suffixes appended directly to the package name. Two of them have no leading dot, and
     * onReceive concatenates them the same way, so the registered and compared strings match.
     */
    private static final String[] actions = {
            "GAccountFragment.google_account_buy_success",
            ".ACTION.REFRESH.FUNCTION.SWITCH",
            "refresh_google_action_view",
            ".user_login_out",
            ".user_login_in",
    };

    private AccountCard accountCard;
    private AccelerateCard accelerateCard;
    private Activity activity;
    /**
     * Set by unregister and checked both when loadAccounts is entered and again in its main-thread
     * step. A load that is already running therefore never touches the cards after release.
     */
    private boolean released;

    /**
     * activity must be non-null here, because registerReceivers reads its package name and
     * registers on it right away.
     */
    public GoogleAccountPresenter(MainFragment fragment) {
        activity = fragment.getActivity();
        accountCard = (AccountCard) fragment.getComponent("account");
        accelerateCard = (AccelerateCard) fragment.getComponent("accelerate");
        registerReceivers();
    }

    /**
     * 刷新view显示
     */
    public void refreshView() {
        // With the switcher on, accounts are reloaded without login reporting. Otherwise only the
        // cards are refreshed from their current data.
        if (SwitchConfig.getInstance(activity).isSwitcherEnabled()) {
            loadAccounts(activity, false);
        } else {
            if (accountCard != null) {
                accountCard.updateVisibility();
            }
            accelerateCard.saveAccelerateInfo();
        }
    }

    /**
     * 返回加速信息
     */
    public AccelerateInfo getAccelerateInfo() {
        if (accelerateCard != null) {
            return accelerateCard.getAccelerateInfo();
        }
        return null;
    }

    /**
     * Every update from the wrapper reloads the accounts with login reporting turned on.
     */
    private UpdateCallback accountListener = new UpdateCallback() {
        @Override
        public void update(Object obj) {
            LogUtil2.d("GoogleAccountPresenter", "google account update");
            loadAccounts(activity, true);
        }
    };

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        String packageName = activity.getPackageName();
        for (String action : actions) {
            intentFilter.addAction(packageName + action);
        }
        activity.registerReceiver(this, intentFilter);
        GoogleAccountViewWrapper.getInstance().addListener(accountListener);
        // The first load starts 2000 ms later on the main thread, and loadAccounts then moves the
        // work to the serial pool.
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                loadAccounts(activity, true);
            }
        }, 2000L);
    }

    public void unregister() {
        released = true;
        activity.unregisterReceiver(this);
        GoogleAccountViewWrapper.getInstance().removeListener(accountListener);
    }

    /**
     * 加载google账号
     */
    private void loadAccounts(Context context, boolean followLoginEvent) {
        if (released) {
            return;
        }

        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                // The old count is read before it is overwritten, so notifyAccountAdded compares
                // against the previous value. For example, stored 1 and now 2 gives a login
                // report.
                int oldCount = GSUtil.getGoogleAccountLoginCount(context);
                List<AccountItem> items = GSUtil.getAllAccounts();
                GSUtil.setGoogleAccountLoginCount(context, items.size());
                GSUtil.cacheGoogleAccounts(context, items);
                if (followLoginEvent) {
                    int newCount = items.size();
                    // The public BI parameter is true when at least one account exists.
                    BiUploadHelper.getInstance().setPublicParam("is_google_acc_login", newCount > 0);
                    notifyAccountAdded(context, oldCount, newCount);
                }
                // Card updates are posted to the main thread. released is checked again there
                // because unregister may have run during the background work.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        if (accountCard != null) {
                            accountCard.updateVisibility();
                        }
                        accelerateCard.saveAccelerateInfo();
                    }
                });
            }
        });
    }

    /**
     * 同步google账号
     */
    private void syncGoogleAccount(Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The bought account is fetched on the io pool and saved before the view is
                // refreshed on the main thread.
                String boughtAccount = GSUtil.fetchBoughtGoogleAccount(context);
                //保存下当前的账号
                GSUtil.saveGoogleEntranceSwitch(context, boughtAccount);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshView();
                    }
                });
            }
        });
    }

    /**
     * 发现有新的账号添加
     */
    private void notifyAccountAdded(Context context, int oldCount, int newCount) {
        // Only a rise in count is reported. An equal or lower count reports nothing.
        if (newCount > oldCount) {
            //有新账号添加
            BiUploadHelper.getInstance().reportGoogleLogin(context, true, null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = context.getPackageName();
        // Intents without an action are ignored. Actions that are not in either group below fall
        // through with no effect.
        if (StringUtils.isEmpty(action)) {
            return;
        }
        // Purchase, login and logout broadcasts resync the bought account first. Switch-refresh
        // and view-refresh broadcasts only redraw the cards.
        if (action.equals(packageName + "GAccountFragment.google_account_buy_success")
                || action.equals(packageName + ".user_login_out")
                || action.equals(packageName + ".user_login_in")) {
            syncGoogleAccount(activity);
        } else if (action.equals(packageName + ".ACTION.REFRESH.FUNCTION.SWITCH")
                || action.equals(packageName + "refresh_google_action_view")) {
            refreshView();
        }
    }
}
