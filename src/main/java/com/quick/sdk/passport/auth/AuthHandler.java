package com.quick.sdk.passport.auth;

import android.app.Activity;

import com.quick.sdk.passport.auth.session.IntentAuthSession;

/**
 * 独立启动一个界面，通过{@link android.app.Activity#onActivityResult(int, int, android.content.Intent)}返回结果
 *
 * @param <V> 返回的结果
 * @see PlatformActivity
 */
public abstract class AuthHandler<T, V> extends IntentAuthSession<T, V> {
    /**
     * Called from PlatformActivity.onCreate after the result observer is registered. Launch the
     * screen here.
     */
    public abstract void start(Activity activity);
}
