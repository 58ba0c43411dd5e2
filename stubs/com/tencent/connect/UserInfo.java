/*
 * Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect), which no registry serves.
 * QQ sign-in and sharing are not available here: each request answers its listener with an error.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ not available", null));
        }
    }
}
