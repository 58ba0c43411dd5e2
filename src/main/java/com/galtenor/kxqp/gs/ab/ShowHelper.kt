package com.galtenor.kxqp.gs.ab

import android.content.Context
import com.zero.support.core.AppContext

/**
 * Keeps the record of the A/B start dialogs (ABFFDialog) being shown: how many times and when
 * last, in the app's preferences.
 */
object ShowHelper {

    private const val SP_NAME = "sp_ab_dialog_show"
    private const val KEY_COUNT = "show_count"
    private const val KEY_LAST_TIME = "last_show_time"

    @JvmStatic
    fun onDialogShown() {
        val sp = AppContext.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        sp.edit()
            .putInt(KEY_COUNT, sp.getInt(KEY_COUNT, 0) + 1)
            .putLong(KEY_LAST_TIME, System.currentTimeMillis())
            .apply()
    }
}
