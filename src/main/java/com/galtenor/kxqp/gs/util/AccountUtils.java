package com.galtenor.kxqp.gs.util;

import com.zero.support.core.AppContext;

/**
 * The user's flags that go with the games of the space. The install flag is the home's guide to
 * add a first game: "sp_key_add_guide_text_dismiss" in sp_config, which
 * GameLauncherPresenter.showAddGuide reads (true until the user imports a game, see
 * CellLayoutAdapter).
 */
public class AccountUtils {

    /**
     * false once a game is in the space: the guide to add one is not shown any more.
     */
    public static void setInstallFlag(boolean show) {
        SharedPrefsHelper.open(AppContext.getContext(), "sp_config").putBoolean2("sp_key_add_guide_text_dismiss", show);
    }

    /**
     * A game left the space: the guide to add a game may be shown again.
     */
    public static void onGameUninstalled(String pkg) {
        setInstallFlag(true);
    }
}
