/*
 * Declares account entry points: login, phone-card login, password reset, WeChat binding and
 * unbinding, and account deletion. The deprecated login methods take a context or host, a request
 * code and a bundle as separate arguments; the LoginRequest forms carry the host, request code and
 * options in one object.
 */
package io.github.prototypez.service.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import io.github.prototypez.service.account.request.LoginRequest;

public interface IAccountRouter {
    @Deprecated
    void invokeLogin(Context context);

    @Deprecated
    void invokeLoginWithBundle(Activity activity, int requestCode, Bundle bundle);

    @Deprecated
    void invokeLoginWithBundle(Fragment fragment, int requestCode, Bundle bundle);

    void invokeLogin(LoginRequest request);

    void invokePhoneCardLogin(Context context, LoginRequest request);

    void invokeResetPassword(Context context, String phoneNumber);

    /**
     * 微信解绑
     */
    void invokeUnbindWx(Activity context, int requestCode, int viewId, String refer);

    /**
     * 微信绑定
     */
    void invokeBindWx(Activity context, int requestCode, int viewId);

    /**
     * 注销流程入口
     */
    void invokeAccountDestroy(Activity context, int requestCode, int viewId, String fromTag);
}
