/*
 * Keeps a member page in step with account broadcasts. The constructor registers the receiver
 * straight away: six actions through Context.registerReceiver and user_diff_line through
 * LocalBroadcastManager. Names are prefixed with getPackageName where the code adds it, so package
 * a.b listens for a.b.user_login_in. onReceive reloads the header for user_diff_line,
 * update_user_info and the VIP info action, and reloads both the header and all goods on login and
 * logout. The owner must call unregisterActions once to undo both registrations.
 */
package com.galtenor.kxqp.gs.ui.pay.member;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RefreshListener extends BroadcastReceiver {


    private Context context;
    VipMemberContract.PageHost fragment;

    public RefreshListener(VipMemberContract.PageHost fragment, Context context) {
        this.context = context;
        this.fragment = fragment;
        registerActions();
    }

    /**
     * 注册监听的action
     */
    private void registerActions() {
        String pkgName = context.getPackageName();
        IntentFilter filter = new IntentFilter("update_user_info");
        filter.addAction(pkgName + ".user_login_in");
        filter.addAction(pkgName + ".user_login_out");
        filter.addAction(pkgName + ".action.accounts.MARKET_VIP_INFO_UPDATE");
        filter.addAction(pkgName + ".close.loading.dialog");
        filter.addAction("action_update_head_name_stu");
        context.registerReceiver(this, filter);
        IntentFilter sdkFilter = new IntentFilter();
        sdkFilter.addAction(pkgName + ".user_diff_line");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, sdkFilter);
    }

    /**
     * 取消注册
     */
    public void unregisterActions() {
        // Both registrations are removed; a second call makes unregisterReceiver throw
        // IllegalArgumentException.
        context.unregisterReceiver(this);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The receiving context's package name rebuilds the expected action strings for
        // comparison.
        String pkgName = context.getPackageName();
        if ((pkgName + ".user_diff_line").equals(action)) {
            fragment.refreshHeader();
        } else if ("update_user_info".equals(action)) {
            fragment.refreshHeader();
        } else if ((pkgName + ".user_login_out").equals(action)) {
            fragment.refreshHeader();
            fragment.refreshAllGoods();
        } else if ((pkgName + ".user_login_in").equals(action)) {
            fragment.refreshHeader();
            fragment.refreshAllGoods();
        } else if ((pkgName + ".action.accounts.MARKET_VIP_INFO_UPDATE").equals(action)) {
            fragment.refreshHeader();
        } else if ((this.context.getPackageName() + ".close.loading.dialog").equals(action)) {
        }

    }

}
