package com.galtenor.kxqp.gs.exchange

import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.zero.support.core.AppContext

/**
 * Settings of the tips shown over a game. A game's tip waits for its launch count, the
 * "sp_start_count" entry that PlatSdk raises on each start of the game.
 */
object PopTipSettings {

    /**
     * The game left the space: its launch count goes (as GameItemMenu's uninstall does), so a
     * game installed again starts from 0.
     */
    @JvmStatic
    fun remove(pkg: String) {
        SharedPrefsHelper.open(AppContext.getContext(), "sp_start_count").remove(pkg)
    }
}
