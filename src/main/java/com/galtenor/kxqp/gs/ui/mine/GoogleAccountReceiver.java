/*
 * Listens for app-internal account broadcasts and turns each one into an account operation or a
 * purchase screen. The account operations go through the GoogleAccountManager singleton; the two
 * purchase actions open screens instead. register must run before any broadcast can arrive, and
 * unregister must be called on the same receiver instance afterwards. All but one of the actions
 * are prefixed with the app's package name, and onReceive rebuilds the same prefixed strings so
 * they compare equal.
 */
package com.galtenor.kxqp.gs.ui.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.galtenor.kxqp.gs.ui.gaccount.GAccountActivity;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;

import account.GoogleAccountManager;

/**
 * Holds no state of its own, so one instance can be registered and unregistered repeatedly as long
 * as each register is paired with one unregister.
 */
public class GoogleAccountReceiver extends BroadcastReceiver {

    public void register(Context context) {
        String packageName = context.getPackageName();
        IntentFilter intentFilter = new IntentFilter();
        // Each action is prefixed with the package name, so an action string is only matched when
        // it was built from this app's package.
        intentFilter.addAction(packageName +".user_login_out");
        intentFilter.addAction(packageName +".ACTION.FUNCTION.REGISTER.GOOGLE.ACCOUNT");
        intentFilter.addAction(packageName +".ACTION.FUNCTION.APPEAL.GOOGLE.ACCOUNT");
        intentFilter.addAction(packageName +".ACTION.FUNCTION.MODIFY.GOOGLE.ACCOUNT");
        intentFilter.addAction(packageName +".ACTION_FUNCTION_MODIFY_GOOGLE_LANGUAGE_ACCOUNT");
        intentFilter.addAction(packageName +".ACTION_FUNCTION_ADD_GOOGLE_ACCOUNT");
        intentFilter.addAction(packageName +".ACTION_FUNCTION_PURCHASE_GOOGLE_ACCOUNT");
        intentFilter.addAction(packageName +".ACTION_FUNCTION_PURCHASE_GAME_ACCOUNT");
        // This is the only action without the package prefix, so it matches the fixed platform
        // string exactly.
        intentFilter.addAction("com.galtenor.kxqp.platform.action.accounts.LOGIN_ACCOUNTS_CHANGED");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from being delivered, and
        // ContextCompat applies the flag on every API level.
        ContextCompat.registerReceiver(context, this, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast with a null or empty action returns here, before equals is called on it.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        String packageName = context.getPackageName();
        GoogleAccountManager googleAccountManager = GoogleAccountManager.getInstance();
        // The action strings are recomputed on each call and compared exactly. An action that
        // matches no branch does nothing.
        if (action.equals(packageName +".ACTION.FUNCTION.REGISTER.GOOGLE.ACCOUNT")) {
            googleAccountManager.registerAccount();
        } else if (action.equals(packageName +".ACTION.FUNCTION.APPEAL.GOOGLE.ACCOUNT")) {
            googleAccountManager.appealAccount();
        } else if (action.equals(packageName +".ACTION.FUNCTION.MODIFY.GOOGLE.ACCOUNT")) {
            googleAccountManager.modifyAccount();
        } else if (action.equals(packageName +".ACTION_FUNCTION_MODIFY_GOOGLE_LANGUAGE_ACCOUNT")) {
            googleAccountManager.modifyLanguage();
        } else if (action.equals(packageName +".ACTION_FUNCTION_ADD_GOOGLE_ACCOUNT")) {
            googleAccountManager.addAccount();
        } else if (action.equals(packageName +".ACTION_FUNCTION_PURCHASE_GOOGLE_ACCOUNT")) {
            // This purchase action opens the activity directly and does not go through the account
            // manager.
            Intent turnIntent = new Intent(context, GAccountActivity.class);
            context.startActivity(turnIntent);
        } else if (action.equals("com.galtenor.kxqp.platform.action.accounts.LOGIN_ACCOUNTS_CHANGED")) {
            googleAccountManager.onAccountsChanged();
        } else if (action.equals(packageName +".ACTION_FUNCTION_PURCHASE_GAME_ACCOUNT")) {
            BuyGameAccountActivity.startPage(context);
        }
    }
}
