/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves. Only the members the app calls; message data comes from the served IM SDK.
 */
package com.tencent.qcloud.tuikit.tuichat;

import android.content.Context;

import com.tencent.qcloud.tuicore.TUILogin;

/** The chat kit's entry: gives its classes the application context. */
public class TUIChatService {
    public static Context getAppContext() {
        return TUILogin.getAppContext();
    }
}
