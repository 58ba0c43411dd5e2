package com.galtenor.game.collection.util;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.sdk.staticslio.StaticSdk;

/**
 * Who the collection requests are made for: the signed-in account id and the device ids.
 */
public class ClientIdentity {

    /**
     * The signed-in account id, 0 when nobody is signed in.
     */
    public static int getRid(Context context) {
        String userId = UserInfoHelper.getInstance().getUserId(context);
        if (TextUtils.isEmpty(userId)) {
            return 0;
        }
        try {
            return Integer.parseInt(userId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getUserId(Context context) {
        return getRid(context);
    }

    public static boolean isLoggedIn(Context context) {
        return getRid(context) > 0;
    }

    public static String getUqid(Context context) {
        return StaticSdk.getInstance(context).getUqid();
    }

    public static String getCqid(Context context) {
        return StaticSdk.getInstance(context).getCqid();
    }
}
