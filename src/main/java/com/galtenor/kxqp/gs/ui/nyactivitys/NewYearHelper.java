/*
 * Static checks for the new-year feature: a switch that is always on, a channel match read from
 * the private "kxqpChannal" prefs file, and a stored flag for whether the friend rid upload
 * succeeded.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

public class NewYearHelper {

    public static boolean isNewYearEnabled(Context context) {
        return true;
    }

    public static boolean isNewYearChannel(Context context) {
        SharedPreferences sp = context.getSharedPreferences("kxqpChannal", Context.MODE_PRIVATE);
        int mainChannel, vipChannel;
        mainChannel = sp.getInt("mainChannalId", 0);
        vipChannel = sp.getInt("subChannalId", 0);

        // Both stored ids must match the fixed pair; a missing key reads as 0 and fails the check.
        if (mainChannel == 610027 && vipChannel == 2) {
            return true;
        }
        return false;
    }

    /**
     * 当前用户是否已经成功上传好友rid
     */
    public static boolean isFriendRidUploaded(Context context) {
        // Reads false when the key was never written.
        boolean uploaded = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_key_newyear_action_friend_rid_upload", false);
        return uploaded;
    }
}
