/*
 * Shows FinalFighterDialog during an ongoing fight, a limited number of times, using counters kept
 * in "sp_final_fighter" preferences. resetFinalFighterCheck must run first: it records the start
 * time and zeroes the check count. Each later call to showFinalFighterDialogIfNeeded checks on an
 * IO coroutine whether five minutes have passed and whether the server still reports the user as
 * fighting. If so, it switches to the main thread to show the dialog. A missing or finished fight,
 * or a call to disableFinalFighterCheck, sets the count to 3, which stops further checks until the
 * next reset.
 */
package com.galtenor.kxqp.im

import androidx.fragment.app.FragmentActivity
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.im.entity.Fighter
import com.galtenor.kxqp.im.widgets.dialog.FinalFighterDialog
import com.zero.support.core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object FinalFighterManager {
    @JvmStatic
    fun showFinalFighterDialogIfNeeded(activity: FragmentActivity) {
        GlobalScope.launch(Dispatchers.IO) {
            val userId = UserPreferenceHelper.getUserId(activity)
            if (userId <= 0) {
                return@launch
            }
            val preferences = UserPreferenceHelper.getUserPreferences(activity, "sp_final_fighter")
            // At most 3 checks, and only once 5 minutes have passed since the fight started
            val checkCount = preferences.getInt("key_check_count", 3)
            if (checkCount >= 3) {
                return@launch
            }
            val currentTimeMillis = System.currentTimeMillis()
            // Defaulting to now makes the wait test below fail when no start time is stored.
            val startFighterTime = preferences.getLong("key_start_fighter_time", currentTimeMillis)
            // The wait is 300000 ms. A call exactly 300000 ms after the start still returns; only
            // later calls pass.
            if (startFighterTime + 5 * 60 * 1000 >= currentTimeMillis) {
                return@launch
            }
            val fighterResponse = CommunitySource.fetchFighter(activity, userId.toString())
            // A failed response leaves the count unchanged, so a later call retries.
            if (fighterResponse.code != 1) {
                return@launch
            }
            val fighter = fighterResponse.data as Fighter?
            if (fighter == null) {
                preferences.edit().putInt("key_check_count", 3).apply()
                return@launch
            }
            if (!fighter.isFighting) {
                preferences.edit().putInt("key_check_count", 3).apply()
                return@launch
            }
            ThreadPool.mainThread {
                showFinalFighterDialog(userId, fighterResponse, activity)
            }
            // The count is incremented after the dialog is posted, so counts 0, 1 and 2 each allow
            // one dialog, giving at most three per reset.
            preferences.edit().putInt("key_check_count", checkCount + 1).apply()
        }
    }

    @JvmStatic
    fun resetFinalFighterCheck() {
        UserPreferenceHelper.getUserPreferences(AppContext.getApplication(), "sp_final_fighter").edit()
            .putInt("key_check_count", 0)
            .putLong("key_start_fighter_time", System.currentTimeMillis())
            .apply()
    }

    @JvmStatic
    fun disableFinalFighterCheck() {
        UserPreferenceHelper.getUserPreferences(AppContext.getApplication(), "sp_final_fighter").edit()
            .putInt("key_check_count", 3)
            .apply()
    }

    private fun showFinalFighterDialog(userId: Int, data: ResponseData<*>, activity: FragmentActivity) {
        // Reads the fighter id again from the response passed in; the caller has already checked
        // that its data is non-null.
        val dialogFragment = FinalFighterDialog.newInstance(userId, (data.data as Fighter).id)
        dialogFragment.showDialog(activity.supportFragmentManager)
    }
}
