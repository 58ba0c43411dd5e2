/*
 * Decides whether a discount campaign counts as active, returning "1" or "0", from a packed long
 * and a boolean flag in the "sp_config" preferences.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.TimeUtil;

public class ParametersUtil {

    /**
     * 获取是否活动期间
     */
    public static String getActivityDiscountValue(Context context) {
        SharedPrefsHelper sharedPrefs = SharedPrefsHelper.open(context, "sp_config");
        // -1 means nothing is stored, which keeps the default "1" unless the flag read below is
        // false.
        long kwaiValue = sharedPrefs.getLong("sp_key_kwai_activity_discount", -1L);
        Log.d("ParametersUtil", "getActValue: kwaiValue::" + kwaiValue);
        long actValue = 0;
        long expiredTime = 0;
        String isAct = "1";

        if (kwaiValue != -1) {
            // clear the flag bit to get the expiry time
            expiredTime = (kwaiValue & 0xefffffffffffffffL);
            Log.d("ParametersUtil", "getActValue: expiredTime::" + expiredTime);
            // The arithmetic shift keeps the top four bits. Example: (1L << 60) + 5000 gives
            // actValue 1 and expiredTime 5000, so the result becomes "0" once
            // TimeUtil.getCurrentTime exceeds 5000. Values other than 0 and 1 leave "1".
            actValue = kwaiValue >> 60;
            Log.d("ParametersUtil", "getActValue: actValue:" + actValue);
            if (actValue == 1 && TimeUtil.getCurrentTime(context) > expiredTime) {
                isAct = "0";
            }
            if (actValue == 0) {
                isAct = "0";
            }
        }

        // When this flag is false or missing, the result is "0" regardless of the stored value.
        boolean newUserForGoogle = sharedPrefs.getBoolean("SP_KEY_IS_NEW_USER_FOR_GOOGLE_SWITCH_CONFIG_INTERFACE", false);
        if (!newUserForGoogle) {
            isAct = "0";
        }

        Log.d("ParametersUtil", "getActValue: isAct::" + isAct);

        return isAct;
    }

}
