/*
 * Decides whether to show a card and remembers its dismissal, both through one preference file
 * from UserPreferenceHelper. checkAndShowCard runs three synchronous gates, bumping a stored visit
 * counter on the way. It then reads the dismissed flag on the IO dispatcher and posts true.
 * markDismissed writes the flag that makes that later read fail, and nothing here ever posts
 * false, so hiding the card is left to the observer.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.galtenor.kxqp.gs.ui.accelerate.DnfJoinRoomViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlanetTeamCardViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Only ever receives true, at most once per checkAndShowCard call.
     */
    private val _cardLiveData = ZmLiveData<Boolean>()
    val cardLiveData: LiveData<Boolean>
        get() = _cardLiveData

    /**
     * Shows the card only for the planet of the join room target code, for a logged-in user and at
     * least the third counted visit. The dismissed flag is read on IO, so postValue hands the
     * result back.
     */
    fun checkAndShowCard(roomState: Int) {
        if (!DnfJoinRoomViewModel.matchesTargetCode(roomState)) return
        if (!UserPreferenceHelper.isLoggedIn()) return
        // Runs on the calling thread before the dismissed check, so visits keep counting after
        // dismissal, while calls stopped by the room code or login gate are not counted.
        if (!incrementVisitCount(getApplication())) return
        viewModelScope.launch(Dispatchers.IO) {
            if (readDismissedFlag(getApplication()) == 0) {
                _cardLiveData.postValue(true)
            }
        }
    }

    companion object {
        private const val SP_ACCELERATE = "sp_planet_team_card"
        private const val KEY_DISMISSED = "com.nexon.mdnf"
        private const val KEY_VISIT_COUNT = "visit_count"
        private const val VISIT_THRESHOLD = 3
        private const val MAX_VISIT_COUNT = 5

        @JvmStatic
        fun markDismissed(context: Context) {
            UserPreferenceHelper.getUserPreferences(context, SP_ACCELERATE)
                .edit().putInt(KEY_DISMISSED, 1).apply()
        }

        /** 访问计数 +1，达到 [MAX_VISIT_COUNT] 后不再写入。返回是否达到显示阈值 */
        private fun incrementVisitCount(context: Context): Boolean {
            val prefs = UserPreferenceHelper.getUserPreferences(context, SP_ACCELERATE)
            val current = prefs.getInt(KEY_VISIT_COUNT, 0) + 1
            // The stored value stops at MAX_VISIT_COUNT - 1: with 4 saved, the next read gives 5,
            // nothing is written and 4 stays, so every later call returns true; the first call
            // gives 1 and false, the third gives 3 and true.
            if (current < MAX_VISIT_COUNT) {
                prefs.edit().putInt(KEY_VISIT_COUNT, current).apply()
            }
            return current >= VISIT_THRESHOLD
        }

        private fun readDismissedFlag(context: Context): Int {
            return UserPreferenceHelper.getUserPreferences(context, SP_ACCELERATE)
                .getInt(KEY_DISMISSED, 0)
        }
    }
}
