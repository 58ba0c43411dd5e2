/*
 * Treats the user as logged in only when SwitchConfig has its switcher enabled and loadGpPgDisplay
 * returns true.
 */
package com.galtenor.kxqp.gs.ui.search.result;

import android.content.Context;

import com.galtenor.kxqp.gs.util.SwitchConfig;

public class LoginStateHelper {

    public static boolean isLoggedIn(Context context) {
        SwitchConfig switchConfig = SwitchConfig.getInstance(context);

        return switchConfig.isSwitcherEnabled() && switchConfig.loadGpPgDisplay();
    }

}
