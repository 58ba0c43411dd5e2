package com.galtenor.kxqp.gs.util;

import android.content.Context;

/**
 * The state of the user's cloud config (0: not yet fetched for the current login), kept in
 * sp_total_info. A new login sets it back to 0.
 */
public class CloudConfigHelper {

    public static void updateState(Context context, int state) {
        SharedPrefsHelper.open(context, "sp_total_info").putInt("sp_key_cloud_config_state", state);
    }
}
