package com.galtenor.kxqp.pay.ali;

import android.content.Context;

import com.galtenor.kxqp.gs.util.UserInfoHelper;

/**
 * Order helpers of the pay screens. The share screens ask here whether the user's purchase
 * unlocks the clone spaces.
 */
public class OrderUtil {

    // The purchased VIP status kept by UserInfoHelper.
    public static boolean isVip(Context context) {
        return UserInfoHelper.getInstance().isVip(context);
    }

    // Clone spaces (uid badges, clone app lists) come with VIP.
    public static boolean isCloneSupported(Context context) {
        return isVip(context);
    }
}
