/*
 * Uses LoginPresenterBase unchanged, including its default flag-to-step handling.
 */
package com.galtenor.user.account.login;

import android.content.Context;

import com.galtenor.user.account.AccountCallbacks.StepListener;

public class LoginPresenterDefault extends LoginPresenterBase {
    public LoginPresenterDefault(Context context, StepListener listener) {
        super(context, listener);
    }
}
