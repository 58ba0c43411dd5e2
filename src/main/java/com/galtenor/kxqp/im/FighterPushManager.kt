/*
 * Decides whether to offer the user a pushed room, at most once per day for each of two surfaces,
 * and hands that room to the caller. pushFighterRoomAsync covers the app surface: it runs its
 * checks and network fetch in a background coroutine and posts any room found to roomLiveData.
 * fetchPushRoom covers the game surface: it runs the same kind of checks with a different
 * permission setting and returns the room directly to the caller. Both surfaces share the
 * "sp_fighter_room" preferences, holding one date string per surface. Callers must call
 * markAppShownToday or markGameShownToday after showing a room, or the same room is offered again
 * later that day.
 */
package com.galtenor.kxqp.im

import android.content.Context
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.ListResult
import com.galtenor.kxqp.gs.util.TimeUtil
import com.galtenor.kxqp.im.entity.FighterRoom
import com.galtenor.kxqp.im.vm.FighterPushSettingViewModel
import com.galtenor.kxqp.repository.AppRepository
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object FighterPushManager {

    /**
     * Observers receive only rooms that passed every gate in pushFighterRoomAsync; nothing else in
     * this object posts to it.
     */
    @JvmField
    val roomLiveData = ZmLiveData<FighterRoom>()

    @JvmStatic
    fun pushFighterRoomAsync(context: Context) {
        if (!FighterTextHelper.isFighterFeatureEnabled()) {
            return
        }
        // The coroutine runs in GlobalScope, so the network fetch is not cancelled when the
        // caller's screen goes away.
        GlobalScope.launch(Dispatchers.IO) {
            if (!UserPreferenceHelper.isLoggedIn()) {
                return@launch
            }
            if (!FighterPushSettingViewModel.isFighterPushAllowedType1(context)) {
                return@launch
            }
            // This is non-null only when the app-surface date stored in preferences is not today's
            // date.
            val dateToShow = getAppDateToShow(context)
            if (dateToShow.isNullOrBlank()) {
                return@launch
            }
            // No push is made unless the repository holds an app record for this hard-coded
            // package.
            val mdnfApp = AppRepository.getInstance(context).getAppByPackage("com.nexon.mdnf")
            if (mdnfApp == null) {
                return@launch
            }
            val response = CommunitySource.fetchFighterRoom(context).data as? ListResult
            if (response == null) {
                return@launch
            }
            if (response.list.isNullOrEmpty()) {
                return@launch
            }
            val room = response.list[0] as FighterRoom
            // A negative room id from the server counts as "no room" and nothing is posted.
            if (room.roomId < 0) {
                return@launch
            }
            roomLiveData.postValue(room)
        }
    }

    @JvmStatic
    fun fetchPushRoom(context: Context): FighterRoom? {
        if (!FighterTextHelper.isFighterFeatureEnabled()) {
            return null
        }
        if (!UserPreferenceHelper.isLoggedIn()) {
            return null
        }
        if (!FighterPushSettingViewModel.isFighterPushAllowedType2(context)) {
            return null
        }
        val dateToShow = getGameDateToShow(context)
        if (dateToShow.isNullOrBlank()) {
            return null
        }
        val response = CommunitySource.fetchFighterRoom(context).data as? ListResult ?: return null
        if (response.list.isNullOrEmpty()) {
            return null
        }
        return response.list[0] as FighterRoom
    }

    @JvmStatic
    fun markAppShownToday(context: Context) {
        // After this write, getAppDateToShow returns null for the rest of the day, which blocks
        // further app-surface pushes.
        UserPreferenceHelper.getUserPreferences(context, "sp_fighter_room").edit()
            .putString("show_date_app", formatToday(context))
            .apply()
    }

    @JvmStatic
    fun markGameShownToday(context: Context) {
        UserPreferenceHelper.getUserPreferences(context, "sp_fighter_room").edit()
            .putString("show_date_game", formatToday(context))
            .apply()
    }

    private fun getAppDateToShow(context: Context): String? {
        if (!UserPreferenceHelper.isLoggedIn()) {
            return null
        }
        // If both the stored value and today's value are the same yyyyMMdd string, the room is
        // suppressed. A value stored on any earlier day differs, so the push goes ahead.
        val currentDate = formatToday(context)
        val showDate = UserPreferenceHelper.getUserPreferences(context, "sp_fighter_room")
            .getString("show_date_app", null)
        if (showDate == currentDate) {
            return null
        }
        return currentDate
    }

    private fun getGameDateToShow(context: Context): String? {
        if (!UserPreferenceHelper.isLoggedIn()) {
            return null
        }
        val currentDate = formatToday(context)
        val showDate = UserPreferenceHelper.getUserPreferences(context, "sp_fighter_room")
            .getString("show_date_game", null)
        if (showDate == currentDate) {
            return null
        }
        return currentDate
    }

    /**
     * Uses the time from TimeUtil rather than the device clock. It is formatted to day precision
     * in the default time zone, so the "once per day" limit resets at local midnight.
     */
    private fun formatToday(context: Context): String {
        val now = TimeUtil.getTime(context)
        val formatter = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return formatter.format(now)
    }
}
