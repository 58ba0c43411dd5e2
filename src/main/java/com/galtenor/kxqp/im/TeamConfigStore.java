package com.galtenor.kxqp.im;

import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.zero.support.core.AppContext;

/**
 * The floating window's voice-team settings per game: the team requirements the user checked
 * and whether team broadcasts are on. Kept in the "team_config" settings.
 */
public class TeamConfigStore {
    private static final String SP_NAME = "team_config";
    private static final String KEY_REQUIREMENTS = "requirements_";
    private static final String KEY_BROADCAST = "broadcast_";

    private static SharedPrefsHelper prefs() {
        return SharedPrefsHelper.getInstance(AppContext.getApplication(), SP_NAME);
    }

    public static void saveRequirements(String gameId, String requirementIds) {
        prefs().putString(KEY_REQUIREMENTS + gameId, requirementIds);
    }

    public static boolean isBroadcastSwitchOn(String gameId) {
        return prefs().getBoolean(KEY_BROADCAST + gameId, false);
    }

    public static void saveBroadcastSwitch(String gameId, boolean on) {
        prefs().putBoolean(KEY_BROADCAST + gameId, on);
    }
}
