/*
 * Implements IAccountRouter by forwarding each entry point to a static starter on ActivityLogin,
 * except account destruction, which goes to ActivityAccountDestroy. No state is kept, so each call
 * only passes its arguments through.
 */
package com.galtenor.user.account.router.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.ui.destroy.ActivityAccountDestroy;

import io.github.prototypez.service.account.IAccountRouter;
import io.github.prototypez.service.account.request.LoginRequest;

public class IAccountRouterImpl implements IAccountRouter {
    @Override
    public void invokeLogin(Context context) {
        ActivityLogin.startLogin(context);
    }

    @Override
    public void invokeLoginWithBundle(Activity activity, int requestCode, Bundle bundle) {
        ActivityLogin.startLoginForResult(activity, requestCode, bundle);
    }

    @Override
    public void invokeLoginWithBundle(Fragment fragment, int requestCode, Bundle bundle) {
        ActivityLogin.startLoginFromFragment(fragment, requestCode, bundle);
    }

    @Override
    public void invokeLogin(LoginRequest request) {
        ActivityLogin.startWithRequest(request);
    }

    @Override
    public void invokePhoneCardLogin(Context context, LoginRequest request) {
        ActivityLogin.startPhoneLogin(context, request);
    }

    @Override
    public void invokeResetPassword(Context context, String account) {
        ActivityLogin.startLoginWithAccount(context, account);
    }

    @Override
    public void invokeBindWx(Activity activity, int requestCode, int rid) {
        ActivityLogin.startBindAccountForResult(activity, requestCode, rid);
    }

    @Override
    public void invokeUnbindWx(Activity activity, int requestCode, int rid, String openId) {
        Log.d("invokeUnbindWx", "invokeUnbindWx: rId = " + rid + ", openId = " + openId);
        ActivityLogin.startBindWxForResult(activity, requestCode, rid, openId);
    }

    @Override
    public void invokeAccountDestroy(Activity activity, int requestCode, int rid, String openId) {
        ActivityAccountDestroy.start(activity, requestCode, rid, openId);
    }
}
