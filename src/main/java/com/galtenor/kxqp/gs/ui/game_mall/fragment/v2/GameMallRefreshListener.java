/*
 * Triggers reloads of a GameMallPresenter: each of three package-prefixed broadcasts calls
 * onRefresh, the login broadcast also refreshes the game account, and each daily task info change
 * calls initData. register must run after the fragment's view exists because the observer is bound
 * to the view lifecycle. unregister removes only the broadcast receiver; the observer is dropped
 * when that lifecycle ends.
 */
package com.galtenor.kxqp.gs.ui.game_mall.fragment.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.galtenor.kxqp.gs.ui.medal.helper.DailyTaskManager;
import com.galtenor.kxqp.gs.util.LogUtil2;

/**
 * vip会员信息刷新监听器
 * <p>
 * 包括以下情况：
 * <ul>
 *     <li>登录或注销</li>
 *     <li>购买vip成功后</li>
 *     <li>每日任务信息变化</li>
 * </ul>
 */
public class GameMallRefreshListener extends BroadcastReceiver {
    private Context context;
    private Fragment fragment;       // 拥有此监听器的fragment

    @Nullable
    private GameMallPresenter callback;

    public GameMallRefreshListener(Fragment fragment, GameMallPresenter callback) {
        this.fragment = fragment;
        // The activity is captured once, so the fragment must be attached when this listener is
        // constructed.
        this.context = fragment.getActivity();
        this.callback = callback;
    }

    public void register() {
        final String packageName = context.getPackageName();
        IntentFilter filter = new IntentFilter();
        filter.addAction(packageName + ".user_login_in");
        filter.addAction(packageName + ".user_login_out");
        filter.addAction(packageName + ".action.vip.periodical.pay.finish");
        context.registerReceiver(this, filter);
        DailyTaskManager.getInstance(context).getInfo().observe(fragment.getViewLifecycleOwner(), new Observer<DailyTaskManager.DailyTaskInfo>() {
            @Override
            public void onChanged(DailyTaskManager.DailyTaskInfo dailyTaskInfo) {
                onTaskChanged(dailyTaskInfo);
            }

            private void onTaskChanged(DailyTaskManager.DailyTaskInfo dailyTaskInfo) {
                if (callback != null) {
                    callback.initData();
                }
            }
        });
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        LogUtil2.debug("GameMallRefreshListener", "onReceive action : " + action);
        // Every received action, including logout and VIP payment finish, reaches onRefresh.
        if (callback != null) {
            callback.onRefresh();
        }

        // The action is compared against the stored context's package, so it matches the name
        // built in register.
        if (TextUtils.equals(action, this.context.getPackageName() + ".user_login_in")) {
            if (callback != null) {
                callback.refreshGameAccount();
            }
        }
    }
}
