/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuikit / tuicore), the IM UI kit that no registry
 * serves: only the members the app calls; IM data comes from the served IM SDK (V2TIMManager).
 */
package com.tencent.qcloud.tuikit.tuicontact;

import android.content.Context;

import com.tencent.qcloud.tuicore.TUILogin;

public class TUIContactService {
    public static Context getAppContext() {
        return TUILogin.getAppContext();
    }
}
