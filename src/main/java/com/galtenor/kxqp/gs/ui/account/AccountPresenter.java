/*
 * Presenter for the account screen. It loads the Google accounts, adds and removes them, switches
 * the active account config together with the proxy region, counts unread push messages, checks
 * for an app update and fetches share data for a game. Slow work runs on ThreadPool background
 * queues or on the presenter's own HandlerThread. Most results are posted back to the main thread
 * before they reach the view, but onConfigSwitched is called from the background task. The view
 * and context fields are shared with these tasks; dismissShare clears them, so tasks that run
 * later skip their view callbacks.
 */
package com.galtenor.kxqp.gs.ui.account;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.android.spush.PushItem;
import com.android.spush.SPushDBHelper;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.bean.SwitchProxyInfo;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.ApkVersionInfo;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.Upl;

import java.util.List;

public class AccountPresenter implements Presenter {
    /**
     * Application-level context for work that outlives the screen; initAccounts and switchConfig
     * cast it to Application.
     */
    private Context appContext;
    /**
     * The context exactly as passed in. Launching the login intent needs it to be an Activity,
     * shareGame casts it to one, and dismissShare sets it to null.
     */
    private Context context;
    /**
     * Runs shareWithMedia's fetch on the background HandlerThread made in the constructor;
     * dismissShare quits its looper.
     */
    private Handler handler;
    private AccountContract.View2 view;
    private ShareHelper shareHelper;

    public AccountPresenter(AccountContract.View2 view, Context appContext) {
        this.view = view;
        this.appContext = appContext.getApplicationContext();
        context = appContext;
        // A dedicated background-priority thread whose looper backs handler; it keeps running
        // until dismissShare quits it.
        HandlerThread handlerThread = new HandlerThread("AccountPresenter", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void initData() {
        // Account loading is queued as its own task, independent of the unread count read below.
        initAccounts();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Reads the push items not marked deleted on an io thread; the counting happens on
                // the main thread.
                List<PushItem> items = SPushDBHelper.getInstance(context).queryNotDeletedItems();
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result reports nothing and leaves the view's unread flag as it
                        // was; an empty list reports false.
                        if (items != null) {
                            int unread = 0;
                            for (int i = 0; i < items.size(); i++) {
                                // An item counts as unread only when its read field is 0; for
                                // example, read values 0, 1, 0 give 2 and report true.
                                if (items.get(i).read == 0) {
                                    unread++;
                                }
                            }
                            if (view != null) {
                                view.onUnreadChanged(unread > 0);
                            }
                        }
                    }
                });
            }
        });
    }

    public void initAccounts() {
        Log.d("Account", " init accounts");
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                // initVM is tried only when the game is not running. The second check means
                // accounts load only if the game runs afterwards; otherwise the view is never
                // told.
                if (!GameUtil.isGameRunning()) {
                    PlatSdk.getInstance().initVM((Application) appContext);
                }
                if (GameUtil.isGameRunning()) {
                    loadAccounts();
                }
            }
        });
    }

    /**
     * Reads all accounts, stores their count and a cache in app state, sets a report parameter,
     * then posts the list to the view on the main thread and also returns it to the caller.
     */
    private List<AccountItem> loadAccounts() {
        final List<AccountItem> accounts = GSUtil.getAllAccounts();
        // A null or empty list counts as 0, so the login count becomes 0 and is_google_acc_login
        // becomes false.
        final int size = ListUtil.isEmpty(accounts) ? 0 : accounts.size();
        GSUtil.setGoogleAccountLoginCount(appContext, size);
        GSUtil.cacheGoogleAccounts(appContext, accounts);

        BiUploadHelper.getInstance().setPublicParam("is_google_acc_login", size > 0);

        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.onAccountsLoaded(accounts);
                }
            }
        });
        return accounts;
    }

    /**
     * Asks GoogleAccountHelper for an add-account intent on the serial io queue and starts it for
     * result with request code 1.
     */
    public void loginGoogleAccount(int mode, String pkg, String tag) {
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                // dismissShare may have cleared the context before this task runs, in which case
                // no login starts.
                if (context == null) {
                    return;
                }
                GoogleAccountHelper.addAccountWithType(context, mode, pkg, tag, "AccountPresenter",
                        new GoogleAccountHelper.AccountIntentCallback() {
                            @Override
                            public void onResult(Intent intent) {
                                // The click is reported with a fixed label before the intent is
                                // started, even when the context is not an Activity and nothing
                                // starts.
                                BiUploadHelper.getInstance().reportClickSimple(null, null, null, "\u8c03\u7528\u767b\u5f55google\u5e10\u53f7api", null);
                                if (context instanceof Activity) {
                                    Activity activityContext = (Activity) context;
                                    activityContext.startActivityForResult(intent, 1);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Runs on the caller's thread. It removes the account, re-applies data isolation, reloads the
     * list synchronously and then chooses which config to apply.
     */
    public void removeAccount(int mode, Account account, String pkg) {
        GameLibManager.getInstance().removeAccount(mode, account, pkg);
        GSUtil.initDataIsolation(context);
        List<AccountItem> currentAccounts = loadAccounts();
        int itemNum = currentAccounts.size();
        Log.d("AccountPresenter", "removeAccount size: " + itemNum);
        // With no accounts left, the config falls back to "none".
        if (itemNum == 0) {
            switchConfig("none");
        } else {
            // Reload if the given name is still listed, otherwise switch to the first account
            boolean isExist = false;
            for (int i = 0; i < itemNum; i++) {
                AccountItem item = currentAccounts.get(i);
                // Matches account names against pkg. For example, with accounts [a, b], pkg b only
                // reloads the list, while pkg c switches to a.
                if (TextUtils.equals(item.name, pkg)) {
                    isExist = true;
                }
            }
            if (isExist) {
                // The named config is still present, so only the list is refreshed.
                initAccounts();
            } else {
                AccountItem item = currentAccounts.get(0);
                switchConfig(item.name);
            }
        }
    }


    // The config is either "none" or an account name; switching also switches the proxy region unless disconnected
    public void switchConfig(String packageName) {
        // Queued on the serial io queue. Like initAccounts, it does nothing unless the game is
        // running after initVM.
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                if (!GameUtil.isGameRunning()) {
                    PlatSdk.getInstance().initVM((Application) appContext);
                }
                if (GameUtil.isGameRunning()) {
                    if (appContext == null) {
                        return;
                    }
                    String currentConfig = GSUtil.getCurrentGoogleAccount();
                    // Picking the config that is already current does nothing. An empty or null
                    // name still goes through, even when the current config is also empty.
                    if (!TextUtils.isEmpty(packageName) && TextUtils.equals(packageName, currentConfig)) {
                        return;
                    }
                    LogUtil2.debug("AccountPresenter", "switchConfig----config: " + packageName + "----currentConfig: " + currentConfig);
                    GSUtil.switchGoogleAccount(appContext, 0, packageName);

                    // state starts at 1, so when disconnected the proxy switch is skipped but the
                    // region is still saved and broadcast.
                    int state = 1;
                    // pkgname is the value GSUtil.getConfigOrDefault gives for the config. The
                    // proxy switch, the city lookup and the region index all use it.
                    String pkgname = GSUtil.getConfigOrDefault(appContext, packageName);
                    LogUtil2.debug("AccountPresenter", "run: currentCityRegin : " + pkgname);
                    // The sp_disconnectioin flag in sp_total_info, default false, decides whether
                    // the proxy is switched at all.
                    if (!Boolean.valueOf(SharedPrefsHelper.open(appContext, "sp_total_info").getBoolean("sp_disconnectioin", false))) {
                        // Start time for the duration sent with the end-of-switch report.
                        long time = System.currentTimeMillis();
                        String config_ip = SharedPrefsHelper.open(appContext, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "");
                        BiUploadHelper.getInstance().reportSwitchNode(appContext, "\u662f", "\u53d1\u8d77\u5207\u6362", null, null, 0, null, null, null, null, null);
                        // switchProxy's result replaces state; only 1 leads to saving the region
                        // and sending the broadcast below.
                        state = ProxyConfigHelper.switchProxy(appContext, pkgname, true);

                        CityBean cityBean = GSUtil.getCityBeanById(appContext, pkgname);
                        // The end-of-switch report is sent only when a city matches pkgname.
                        if (cityBean != null) {
                            SwitchProxyInfo switchProxyInfo = ProxyConfigHelper.getSwitchProxyInfo(cityBean, null, state);
                            BiUploadHelper.getInstance().reportSwitchNode(appContext, "\u662f", "\u7ed3\u675f\u5207\u6362", switchProxyInfo.isSucceed, switchProxyInfo.failureReason,
                                    (int) (System.currentTimeMillis() - time), switchProxyInfo.nodeId, switchProxyInfo.nodeArea,
                                    switchProxyInfo.nodeType, switchProxyInfo.pkg, config_ip);
                        }
                    }
                    // On success the region index is saved, and the package name +
                    // "regresh.current.connect.area" action is broadcast carrying the state extra.
                    if (state == 1) {
                        int currentVpnRegin = GSUtil.getRegionIndexById(appContext, pkgname);
                        GSUtil.saveVpnRegionId(appContext, currentVpnRegin);
                        Intent intent = new Intent();
                        intent.putExtra("state", state);
                        intent.setAction(appContext.getPackageName() + "regresh.current.connect.area");
                        appContext.sendBroadcast(intent);
                    }
                    // Runs whether or not the proxy switch succeeded. onConfigSwitched is then
                    // called on this background thread, not the main thread.
                    GSUtil.resetSystemAccounts();
                    if (view != null) {
                        view.onConfigSwitched();
                    }
                }
            }
        });
    }


    /**
     * The account tab's "check update": asks the update server for this app's newest version (as
     * the settings page does) and gives the view the answer, or null when there is none.
     */
    public void checkUpdate() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = null;
                try {
                    Upl upl = ApkVersionInfo.getInstance(appContext).requestAppUpdateInfo(ApkVersionInfo.TYPE_HTTP, false, true);
                    if (upl != null) {
                        bundle = new Bundle();
                        bundle.putString("verName", upl.getVn());
                        bundle.putString("serverVersionCode", upl.getVc());
                        bundle.putString("apkUrl", upl.getUrl());
                        // size is added only when it is all digits; for example, "2048" gives
                        // 2048.0f, while "" or "2.5" leave it out. A digit string too large for
                        // int throws, and the catch below leaves the bundle without size.
                        if (!TextUtils.isEmpty(upl.getSize()) && TextUtils.isDigitsOnly(upl.getSize())) {
                            bundle.putFloat("size", Integer.parseInt(upl.getSize()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bundle result = bundle;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.onNewVersionResult(result);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void checkNewVersion() {

    }

    @Override
    public void dismissShare() {
        // With view and context cleared, tasks that run later skip their callbacks. Quitting the
        // looper drops shareWithMedia tasks still queued.
        context = null;
        view = null;
        handler.getLooper().quit();
    }

    @Override
    public void shareGame(SocializeMedia platform, ShareGameBean bean) {
        // Casts the stored context to Activity, so the presenter must have been created with one.
        shareHelper = ShareHelper.instance((Activity) context);
        shareHelper.shareTo(platform, bean);
    }

    @Override
    public boolean isShareAllowed(String pName) {
        return GSUtil.isPackageInstalled(context, pName);
    }

    @Override
    public void shareWithMedia(final String uniqueGameId, final Context context, final SocializeMedia platform) {
        // The fetch and parse run on the presenter's HandlerThread and use the context parameter,
        // not the field.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String shareStr = GSUtil.fetchShareList(uniqueGameId, context);
                ShareGameBean data = null;
                if (!TextUtils.isEmpty(shareStr)) {
                    data = JsonUtil.parseShareGameBean(shareStr);
                    // The share flag for the game id is saved only when parsing gives a non-empty
                    // bean. The view gets null when the fetch is empty or cannot be parsed.
                    if (data != null && !data.beanIsNull()) {
                        SharedPrefsHelper.open(context, "sp_share_info").putBoolean2(uniqueGameId, true);
                    }
                }
                final ShareGameBean result = data;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.onShareGameResult(result, platform);
                        }
                    }
                });
            }
        });
    }

}
