/*
 * Handles subscribe taps and retries them after login. handleClick stamps the page and opens the
 * subscribe dialog with loginCallback. When that callback is invoked, the app info is held in
 * pendingAppInfo and login is started. A broadcast for the package's login action then subscribes
 * the held app once and clears it. The receiver registers itself in the constructor, so unregister
 * must be called when the owner goes away; a flag stops it from unregistering twice.
 */
package com.galtenor.kxqp.gs.ui.component.searchresult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;

import com.mibelor.bytedancebi.bean.PageDes;
import com.galtenor.kxqp.bitmap.ui.AppInfoCallback;
import com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.github.prototypez.service.account.request.LoginRequest;

public class StatusRefreshListener extends BroadcastReceiver {

    private Fragment fragment;
    /**
     * The fragment's context at construction time, used for registering, unregistering and the
     * dialog; a detached fragment gives null here.
     */
    private Context context;
    private PageDes pageDes;
    private boolean unregistered = false;
    /**
     * Holds at most one app waiting for login; a second login request before the broadcast
     * replaces it.
     */
    private GaltenorAppInfo pendingAppInfo;
    private AppInfoCallback loginCallback;

    StatusRefreshListener(Fragment f, PageDes pageDes) {
        context = f.getContext();
        this.fragment = f;
        this.pageDes = pageDes;
        registerLoginListener();
    }

    private void registerLoginListener() {
        IntentFilter loginFilter = new IntentFilter();
        // The action is prefixed with the package name, and onReceive builds the same string to
        // match it.
        loginFilter.addAction(context.getPackageName() + ".user_login_in");
        context.registerReceiver(this, loginFilter);

        loginCallback = new AppInfoCallback() {
            @Override
            public void accept(GaltenorAppInfo appInfo) {
                pendingAppInfo = appInfo;
                LoginRequest r = new LoginRequest.Builder(fragment).build();
                RouterServices.accountRouter.invokeLogin(r);
            }
        };
    }

    void handleClick(GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        SubscribeInterceptor interceptor = new SubscribeInterceptor(context);
        // The page descriptor's firstPage is copied onto the app before the dialog sees it.
        appInfo.fromPage = pageDes.firstPage;
        interceptor.showSubscribeDialog(appInfo, loginCallback);
    }

    void unregister() {
        // Guards against a second unregisterReceiver call, which throws IllegalArgumentException
        // for a receiver that is no longer registered.
        if (!unregistered) {
            unregistered = true;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Matches against the stored context's package name, not the context passed in.
        if (action.equals(this.context.getPackageName() + ".user_login_in")) {
            retryAfterLogin();
        }
    }

    private void retryAfterLogin() {
        GaltenorAppInfo appInfo = pendingAppInfo;
        if (appInfo == null) {
            return;
        }
        // Cleared before subscribing, so a repeated login broadcast does not subscribe the same
        // app twice.
        pendingAppInfo = null;
        SubscribeInterceptor.subscribe(context, appInfo, null, 0);
    }

}
