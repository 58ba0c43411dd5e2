package com.galtenor.user.account.binding;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.sdk.staticslio.StaticSdk;

/**
 * Device ids (uqid, cqid) and the id of the signed-in account (rid) for account requests.
 */
public class DeviceIds {

    public static String getUqid(Context context) {
        return StaticSdk.getInstance(context).getUqid();
    }

    public static String getCqid(Context context) {
        return StaticSdk.getInstance(context).getCqid();
    }

    public static boolean isRidReady(Context context) {
        return !TextUtils.isEmpty(getRid(context));
    }

    public static String getRid(Context context) {
        return UserInfoHelper.getInstance().getRid(context);
    }

    public static boolean isLoggedIn(Context context) {
        return UserInfoHelper.getInstance().isLoggedIn(context);
    }
}
