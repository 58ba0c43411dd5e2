/*
 * Stores per-user visit data and first-launch timing under the preferences name sp_new_user. The
 * launched-game planet id and the stored first-launch time go through getPreferences, while the
 * other keys go through getUserPreferences, so a getter must use the same helper as its setter to
 * see the value. getLastPlanetId prefers the visited planet over the launched-game planet.
 * shouldShowBeforeDays compares the current time with getFirstLaunchTime, which takes the
 * registration time when it is positive and otherwise a first-launch time that is saved on the
 * first request.
 */
package com.galtenor.kxqp.gs.user

import android.content.Context
import com.galtenor.kxqp.community.helper.GamesCommunityHelper
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.gs.util.TimeUtil
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.zero.support.core.AppContext

object NewUserPrefs {
    private const val NAME = "sp_new_user"

    @JvmStatic
    fun saveLastVisitHomeTabTime(ctx: Context) {
        UserPreferenceHelper.getUserPreferences(ctx, NAME).edit().putLong(KEY_LAST_VISIT_HOME_PLANET_TAB_TIME, TimeUtil.getCurrentTime(ctx)).apply()
    }

    @JvmStatic
    fun getLastVisitHomeTabTime(ctx: Context): Long {
        // Returns 0 when no visit time has been saved.
        return UserPreferenceHelper.getUserPreferences(ctx, NAME).getLong(KEY_LAST_VISIT_HOME_PLANET_TAB_TIME, 0L)
    }

    @JvmStatic
    fun saveLastVisitPlanetId(ctx: Context, planetId: Int) {
        UserPreferenceHelper.getUserPreferences(ctx, NAME).edit().putInt(KEY_LAST_VISIT_PLANET_ID, planetId).apply()
    }

    @JvmStatic
    fun getLastVisitPlanetId(ctx: Context): Int {
        return UserPreferenceHelper.getUserPreferences(ctx, NAME).getInt(KEY_LAST_VISIT_PLANET_ID, 0)
    }

    @JvmStatic
    fun saveLastLaunchedGamePlanetId(gamePkg: String?) {
        // A null package, or one whose community id is 0 or below, leaves the stored id unchanged.
        if (gamePkg == null) return
        val communityId = GamesCommunityHelper.getCommunityId(gamePkg)
        if (communityId > 0) {
            // The application context is used here because this method takes no Context argument.
            val application = AppContext.getApplication()
            UserPreferenceHelper.getPreferences(application, NAME).edit().putInt(KEY_LAST_LAUNCHED_GAME_PLANET_ID, communityId).apply()
        }
    }

    @JvmStatic
    fun getLastPlanetId(ctx: Context): Int {
        val visit = getLastVisitPlanetId(ctx)
        // Example: a visited id of 0 with a launched-game id of 12 returns 12, while a visited id
        // of 5 returns 5 whatever the launched-game id is.
        return if (visit <= 0) getLastLaunchedGamePlanetId(ctx) else visit
    }

    @JvmStatic
    fun getLastLaunchedGamePlanetId(ctx: Context): Int {
        return UserPreferenceHelper.getPreferences(ctx, NAME).getInt(KEY_LAST_LAUNCHED_GAME_PLANET_ID, 0)
    }

    @JvmStatic
    fun shouldShowBeforeDays(context: Context, days: Int): Boolean {
        // Each days value has its own flag, which defaults to true; once it is cleared, the method
        // returns false for that days value from then on.
        if (!isBeforeDaysPending(context, days)) return false
        val firstLaunch = getFirstLaunchTime(context)
        // Example: with days = 3 and a first launch at time T, this is true until T + 259,200,000
        // ms, and the first call at or after that point clears the flag. MILLIS_PER_DAY is a Long,
        // so days * MILLIS_PER_DAY is computed as a Long and cannot overflow Int.
        val within = TimeUtil.getCurrentTime(context) < firstLaunch + days * MILLIS_PER_DAY
        if (!within) {
            markBeforeDaysShown(context, days)
        }
        return within
    }

    private fun isBeforeDaysPending(context: Context, days: Int): Boolean {
        return UserPreferenceHelper.getUserPreferences(context, NAME).getBoolean(beforeDaysKey(days), true)
    }

    private fun markBeforeDaysShown(context: Context, days: Int) {
        UserPreferenceHelper.getUserPreferences(context, NAME).edit().putBoolean(beforeDaysKey(days), false).apply()
    }

    /**
     * Each days value gets its own key; for example, 7 gives key_before_days_7.
     */
    private fun beforeDaysKey(days: Int): String = "key_before_days_$days"

    @JvmStatic
    fun getFirstLaunchTime(context: Context): Long {
        // A positive registration time is multiplied by 1000 and returned, so 1,000 becomes
        // 1,000,000; in that case the stored first-launch time is neither read nor written.
        getUserRegTime(context).takeIf { it > 0L }?.run {
            val millis = this * 1000
            return millis
        }
        // When neither value is positive, the current time is saved and returned, so later calls
        // return that same moment instead of the moving current time.
        return getStoredFirstLaunchTime(context).takeIf { it > 0L } ?: run {
            val now = TimeUtil.getCurrentTime(context)
            saveFirstLaunchTime(context, now)
            now
        }
    }

    @JvmStatic
    fun getUserRegTime(ctx: Context): Long {
        val preferences = UserPreferenceHelper.getPreferences(ctx, "USERINFO")
        val helper = UserInfoHelper.getInstance()
        // The value is read through the decrypting helper from the USERINFO preferences, and 0 is
        // returned when it is absent.
        return helper.getDecryptedLong(preferences, "user_reg_time", 0L)
    }

    @JvmStatic
    fun getStoredFirstLaunchTime(ctx: Context): Long {
        return UserPreferenceHelper.getPreferences(ctx, NAME).getLong(KEY_FIRST_LAUNCH_TIME, 0L)
    }

    @JvmStatic
    fun saveFirstLaunchTime(ctx: Context, time: Long) {
        UserPreferenceHelper.getPreferences(ctx, NAME).edit().putLong(KEY_FIRST_LAUNCH_TIME, time).apply()
    }

    private const val KEY_LAST_VISIT_HOME_PLANET_TAB_TIME = "key_last_visit_home_planet_tab_time"
    private const val KEY_LAST_VISIT_PLANET_ID = "key_last_visit_planet_id"
    private const val KEY_LAST_LAUNCHED_GAME_PLANET_ID = "key_last_launched_game_planet_id"
    private const val KEY_FIRST_LAUNCH_TIME = "key_first_launch_time"
    private const val MILLIS_PER_DAY = 24 * 60 * 60 * 1000L
}
