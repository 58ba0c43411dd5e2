package com.galtenor.kxqp.gs.launch.function;

import android.content.Context;

import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import java.util.Set;

/**
 * The games whose developers allow the floating ball over them: a list of packages kept in the
 * "sp_config" settings. OuterDateProvider shows the ball over the games that need this consent
 * only when they are listed.
 */
public class FloatBallGameChecker {
    public static final String SP_KEY_DEVELOPER_LIST = "sp_key_float_ball_developer_list";

    public static boolean isInDeveloperList(Context context, String pkg) {
        if (context == null || pkg == null) {
            return false;
        }
        Set<String> list = SharedPrefsHelper.getInstance(context, "sp_config").getStringSet(SP_KEY_DEVELOPER_LIST, null);
        return list != null && list.contains(pkg);
    }
}
