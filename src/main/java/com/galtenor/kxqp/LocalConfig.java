package com.galtenor.kxqp;

import android.content.Context;

import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

/**
 * Values this install keeps on the device itself (not the server's configuration).
 */
public class LocalConfig {

    /**
     * The game the user comes from: the last game started in the space, as StartConsumer records
     * it ("sp_key_last_Launched_game_pkg_not_special" in "last_app_and_count"); "" when no game was
     * started yet or no application is attached.
     */
    public static String getGameFrom() {
        Context context;
        try {
            context = GSUtil.getCurrentApplication();
        } catch (RuntimeException e) {
            return "";
        }
        if (context == null) {
            return "";
        }
        return SharedPrefsHelper.open(context, "last_app_and_count")
                .getString("sp_key_last_Launched_game_pkg_not_special", "");
    }
}
