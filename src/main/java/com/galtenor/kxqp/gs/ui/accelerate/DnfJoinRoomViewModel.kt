/*
 * Tracks whether a room-join prompt should be shown while accelerating one particular game.
 * joinState holds 0 for none, 1 for requested and 2 for enabled. pendingJoinCode holds 0 for
 * unset, 1 for cleared, and any value above 1 is a room code; the dialog and callers move both
 * fields. A per-app preference mark means launchJoinCheck posts true only until requestJoinRoom
 * saves that mark.
 */
package com.galtenor.kxqp.gs.ui.accelerate

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.galtenor.kxqp.im.VoiceRoomHelper2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

/**
 * DNF 加速时加入房间的弹窗逻辑处理
 */
class DnfJoinRoomViewModel(application: Application) : AndroidViewModel(application) {
    private val joinLiveData = ZmLiveData<Boolean>()
    val joinResult: LiveData<Boolean>
        get() {
            return joinLiveData
        }

    private var joinState: Int = 0
    @Volatile
    private var pendingJoinCode: Int = 0

    /**
     * 判断是否需要要进入指定房间
     */
    fun needsJoinPrompt(): Boolean = joinState > 0 || pendingJoinCode > 1

    fun setJoinEnabled(isEnable: Boolean) {
        joinState = if (isEnable) 2 else 0
    }

    /**
     * 消费待加入的房间码，没有时返回 -1
     */
    fun consumePendingCode(): Int {
        // Returns -1 unless the join is enabled and no rooms are loaded. Once past that check, the
        // state returns to 0 even when no code was pending. Example: state 2, an empty list and
        // pending code 7 return 7 and leave the pending code at 1.
        if (joinState != 2 || !VoiceRoomHelper2.isRoomListEmpty()) return -1
        val code = if (pendingJoinCode > 1) {
            val pendingCode = pendingJoinCode
            pendingJoinCode = 1
            pendingCode
        } else -1
        joinState = 0
        return code
    }

    fun launchJoinCheck(pkg: String?) {
        if (!isJoinableGame(pkg)) return
        viewModelScope.launch(Dispatchers.IO) {
            // The preference is read on the IO dispatcher; a stored count of 0 means the mark has
            // not been saved yet.
            if (getJoinCount(getApplication<Application>()) == 0) {
                //首次使用DNF加速，通知加入房间
                joinLiveData.postValue(true)
            }
        }
    }

    /**
     * @return 是否需要打开房间
     */
    fun updateJoinState(targetCode: Int): Boolean {
        // Only state 2 keeps targetCode. In any other state, false is posted and the code is
        // cleared to 1.
        val roomNeedOpen = joinState > 1
        var code = targetCode
        if (!roomNeedOpen) {
            joinLiveData.postValue(false)
            code = 1
        }
        pendingJoinCode = code
        return roomNeedOpen
    }

    fun requestJoinRoom(): Boolean {
        // A cleared code means there is nothing to join, so the method returns true without
        // changing state.
        if (pendingJoinCode == 1) {
            return true
        }
        joinState = 1
        // Stores 1 under the package key, which stops launchJoinCheck from posting again.
        saveJoinMark(getApplication<Application>())
        return false
    }

    companion object {

        @JvmStatic
        fun isJoinableGame(pkg: String?): Boolean = "com.nexon.mdnf" == pkg

        @JvmStatic
        val targetCode: Int
            get() = 115840

        @JvmStatic
        fun matchesTargetCode(code: Int): Boolean {
            return targetCode == code
        }

        private fun getJoinCount(context: Context): Int {
            return UserPreferenceHelper.getPreferences(context, "sp_join_room")
                .getInt("com.nexon.mdnf", 0)
        }

        private fun saveJoinMark(context: Context) {
            UserPreferenceHelper.getPreferences(context, "sp_join_room").edit()
                .putInt("com.nexon.mdnf", 1)
                .apply()
        }
    }

}
