package com.galtenor.kxqp.gs.util;

import android.content.Context;

/**
 * The function switches of the switcher page (which Google-account icons and areas show). Each
 * switch is kept in "sp_icon_switch" under its flag, the name SwitcherActivity broadcasts.
 */
public class IconStore {

    private static final String SP_NAME = "sp_icon_switch";

    /** The order of getSwitchStates: the index a caller reads is the position here. */
    private static final String[] SWITCH_FLAGS = new String[]{
            "NEWBIE_GUIDE",
            "ADD_GP_ACCOUNT",
            "BUY_ACCOUNT",
            "MY_ACCOUNTS",
            "REGISTER_ACCOUNT",
            "MODIFY_ACCOUNT",
            "GOOGLE_PAY_WAY",
            "APPEAL_ACCOUNT",
            "GOOGLE_CARD"};

    /** Each function shows (true) until its switch is turned off. */
    public static boolean[] getSwitchStates(Context context) {
        SharedPrefsHelper prefs = SharedPrefsHelper.open(context, SP_NAME);
        boolean[] states = new boolean[SWITCH_FLAGS.length];
        for (int i = 0; i < SWITCH_FLAGS.length; i++) {
            states[i] = prefs.getBoolean(SWITCH_FLAGS[i], true);
        }
        return states;
    }

    /** The function area is shown until it is hidden. */
    public static boolean isFunctionAreaHidden(Context context) {
        return SharedPrefsHelper.open(context, SP_NAME).getBoolean("HIDE_FUNCTION_AREA", false);
    }

    public static boolean isFreeInstallAreaHidden(Context context) {
        return SharedPrefsHelper.open(context, SP_NAME).getBoolean("HIDE_FREE_INSTALLATION_AREA", false);
    }

    public static void saveSwitch(Context context, String flag, boolean value) {
        if (flag == null) {
            return;
        }
        SharedPrefsHelper.open(context, SP_NAME).putBoolean2(flag, value);
    }
}
