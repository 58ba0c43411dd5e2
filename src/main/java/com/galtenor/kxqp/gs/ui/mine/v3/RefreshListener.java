/*
 * Turns app events into MineRefresher calls for the mine page by receiving broadcasts, watching
 * SharedPreferences and SwitchConfig changes, and subscribing to two RxBus streams. The
 * constructor binds a MineEventBinder and records whether the user is real-name verified.
 * register() attaches every source, and unregister() detaches them and unbinds the binder. Most
 * events end in refreshUserInfo, which refreshes the user-info and vip-member cards and the
 * status, plus the game-achieve card in the same groups the fragment registers it for.
 */
package com.galtenor.kxqp.gs.ui.mine.v3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.community.helper.UserDataLoader;
import com.galtenor.kxqp.gs.ui.pay.PayModels;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class RefreshListener extends BroadcastReceiver implements SharedPreferences.OnSharedPreferenceChangeListener, SwitchConfig.SwitchChangeListener {

    private Activity activity;
    /**
     * Verified state seen at the last forced refresh, used to skip login events that change
     * nothing.
     */
    private boolean cachedLoginState;
    private MineRefresher refresher;
    private MineEventBinder eventBinder;
    /**
     * Holds both RxBus subscriptions; once disposed in unregister, RxJava disposes anything added
     * to it later at once.
     */
    private CompositeDisposable disposables;
    private SharedPreferences totalInfoPrefs;
    private SharedPreferences totalInfoPrefsAlt;

    public RefreshListener(Fragment fragment, MineRefresher refresher) {
        activity = fragment.getActivity();
        this.refresher = refresher;
        eventBinder = new MineEventBinder(fragment, refresher);
        // The binder is bound at construction, not in register(), and unbound in unregister().
        eventBinder.bind();

        disposables = new CompositeDisposable();

        cachedLoginState = UserInfoHelper.getInstance().isRealNameVerified(activity);
    }

    /**
     * Call once after construction; every source registered here points at this instance, and
     * unregister() removes it again.
     */
    public void register() {
        SwitchConfig.getInstance(activity).addSwitchListener(this);

        totalInfoPrefs = SharedPrefsHelper.open(activity, "sp_total_info").getPreferences();
        totalInfoPrefs.registerOnSharedPreferenceChangeListener(this);
        totalInfoPrefsAlt = SharedPrefsHelper.open(activity, "sp_total_info").getPreferences();
        totalInfoPrefsAlt.registerOnSharedPreferenceChangeListener(this);

        String packageName = activity.getPackageName();

        IntentFilter diamondFilter = new IntentFilter();
        // Diamond and diff-line actions arrive over LocalBroadcastManager, while the account
        // actions below are registered on the activity itself.
        diamondFilter.addAction(packageName + ".user_diff_line");
        diamondFilter.addAction("action.store.cost.diamond");
        LocalBroadcastManager.getInstance(activity).registerReceiver(this, diamondFilter);

        IntentFilter accountFilter = new IntentFilter();
        accountFilter.addAction("update_user_info");
        accountFilter.addAction(packageName + ".close.loading.dialog");
        accountFilter.addAction(packageName + ".user_login_out");
        accountFilter.addAction(packageName + "refresh_updatedata");
        accountFilter.addAction("action_update_head_name_stu");
        accountFilter.addAction(packageName + ".user_login_in");
        accountFilter.addAction("action_update_game_life_entrance_visibiilty");
        accountFilter.addAction(packageName + "action.refresh.real.name.verify");
        accountFilter.addAction("com.galtenor.after.diff.login");
        activity.registerReceiver(this, accountFilter);

        // Label events are handled on the posting thread since there is no observeOn; only the
        // refresh_accelerate_ui text triggers a refresh.
        disposables.add(RxBus.getInstance().toObservable(PayModels.Label.class)
                .subscribe(new Consumer<PayModels.Label>() {
                    @Override
                    public void accept(PayModels.Label label) throws Exception {
                        if (label == null) {
                            return;
                        }
                        if (TextUtils.equals(label.text, "refresh_accelerate_ui")) {
                            refreshUserInfo(false);
                        }
                    }
                })
        );

        // String events are observed on the main thread, and only real_name_state_change is
        // handled.
        disposables.add(RxBus.getInstance().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String text) throws Exception {
                        if (TextUtils.equals(text, "real_name_state_change")) {
                            onRealNameChanged();
                        }
                    }
                })
        );
    }

    /**
     * Reverses register() and also unbinds the binder bound in the constructor.
     */
    public void unregister() {
        activity.unregisterReceiver(this);
        SwitchConfig.getInstance(activity).removeSwitchListener(this);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
        eventBinder.unbind();
        disposables.dispose();
        if (totalInfoPrefs != null) {
            totalInfoPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        if (totalInfoPrefsAlt != null) {
            totalInfoPrefsAlt.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = context.getPackageName();
        // Intents without an action are ignored.
        if (StringUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("action_update_head_name_stu")) {
            refreshHeadName();
        } else if (action.equals(packageName + ".user_diff_line") || "action.store.cost.diamond".equals(action)) {
            refreshUserInfo(false);
        } else if ("update_user_info".equals(action)) {
            String userName = intent.getStringExtra("user_name");
            onUserNameUpdate(userName);
        } else if (action.equals(packageName + ".user_login_out")) {
            //退出登录
            refreshUserInfo(true);
        } else if (action.equals(packageName + "refresh_updatedata")) {
            refreshUserData();
        } else if (action.equals(activity.getPackageName() + ".user_login_in")) {
            // A login refreshes user info first; cards reload only when the A/B config does not
            // disable it and either the refresher asks for it or the intent carries
            // KEY_LOGIN_REGISTER_LOGIN true.
            refreshUserInfo(true);
            if (!AbTestConfig.isLoginReloadDisabled()) {
                boolean loginRegisterLogin = intent.getBooleanExtra("KEY_LOGIN_REGISTER_LOGIN", false);
                if (refresher.needsRelogin() || loginRegisterLogin) {
                    refresher.reloadAfterLogin();
                }
            }
        } else if (action.equals(packageName + ".close.loading.dialog")) {
            onCloseLoadingDialog();
        } else if (action.equals(packageName + "action.refresh.real.name.verify")) {
            refreshUserInfo(false);
        } else if (action.equals("com.galtenor.after.diff.login")) {
            refreshUserInfo(true);
        }
    }

    private void onCloseLoadingDialog() {

    }

    private void onRealNameChanged() {
        refresher.refreshRealName();
    }

    private void refreshUserData() {
        refresher.refreshAllData();
    }

    /**
     * Stores a non-empty name as the nickname; the refresh runs even when the name is empty.
     */
    private void onUserNameUpdate(String userName) {
        if (!StringUtils.isEmpty(userName)) {
            UserInfoHelper.getInstance().setNickname(activity, userName);
        }
        refreshUserInfo(false);
    }

    private void refreshHeadName() {
        refresher.updateHeadName();
    }

    /**
     * With forceLogin, the refresh runs only when the verified state differs from
     * cachedLoginState. If the cache is false and the user is now verified, the cache is set to
     * true and the cards refresh; a repeat event while still verified returns early. Without
     * forceLogin, it always refreshes.
     */
    private void refreshUserInfo(boolean forceLogin) {
        if (forceLogin) {
            boolean verified = UserInfoHelper.getInstance().isRealNameVerified(activity);
            if (verified == cachedLoginState) {
                return;
            }
            cachedLoginState = verified;
        }
        refresher.refreshCard("user-info");
        refresher.refreshCard("vip-member");
        {
            refresher.refreshStatus();
        }
        // Same group check the fragment uses when registering game-achieve, so the card is
        // refreshed only where it exists.
        if (AbTestConfig.isGameAchieveGroupB() || AbTestConfig.isGameAchieveGroupC() || AbTestConfig.isGameAchieveGroupD()) {
            refresher.refreshCard("game-achieve");
        }
    }

    @Override
    public void onSwitchChanged() {
        // Any switch change reloads every card.
        refresher.loadCards();
    }

    public void refreshCommunity() {
        eventBinder.refresh();
        UserDataLoader.getInstance(activity).startLoad();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // %S upper-cases both values, so channel abc and user u1 give
        // SP_SERVER_GOOGLE_ACCOUNT_AID_ABC_RID_U1. A change to that key or to
        // SP_GOOGLE_ACCOUNT_ENTRANCE refreshes only the status.
        if (TextUtils.equals(key, String.format("SP_SERVER_GOOGLE_ACCOUNT_AID_%S_RID_%S", GameUtil.getIntance().getChannelInfo(activity), UserInfoHelper.getInstance().getUserId(activity)))
                || TextUtils.equals(key, "SP_GOOGLE_ACCOUNT_ENTRANCE")) {
            refresher.refreshStatus();
        }
    }
}
