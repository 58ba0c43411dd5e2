/*
 * Stores voice-room state in preference files and reads it back on every call, with no in-memory
 * cache. The room id, mic flag, mute flag and last-join value go through getUserPreferences, and
 * each setter for them does nothing but log an error while UserPreferenceHelper.isLoggedIn() is
 * false. The floating position and per-package broadcast values go through getPreferences and have
 * no login check. Getters return a fixed default when a key was never written.
 */
package com.galtenor.kxqp.im

import android.util.Log
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.zero.support.core.AppContext

object VoiceRoomHelper3 {

    @JvmStatic
    fun getRoomId(): Int {
        // Returns 0 when no room id has been saved.
        return UserPreferenceHelper.getUserPreferences(AppContext.getApplication(), "sp_voice_room_").getInt("room_id", 0)
    }

    @JvmStatic
    fun setRoomId(roomId: Int) {
        // A write while logged out is dropped, so the old stored value stays and later reads still
        // return it.
        if (!UserPreferenceHelper.isLoggedIn()) {
            Log.e("VoiceRoomHelper", "setRoomId: not login op.${roomId}")
            return
        }
        UserPreferenceHelper.getUserPreferences(AppContext.getApplication(), "sp_voice_room_").edit().putInt("room_id", roomId).apply()
    }


    @JvmStatic
    fun isRoomMic(): Boolean {
        return UserPreferenceHelper.getUserPreferences(AppContext.getApplication(), "sp_voice_room_").getBoolean("room_mic", false)
    }

    @JvmStatic
    fun setRoomMic(isMic: Boolean) {
        if (!UserPreferenceHelper.isLoggedIn()) {
            Log.e("VoiceRoomHelper", "setRoomMic: not login op.${isMic}")
            return
        }
        UserPreferenceHelper.getUserPreferences(AppContext.getApplication(), "sp_voice_room_").edit().putBoolean("room_mic", isMic).apply()
    }

    @JvmStatic
    fun isRoomMute(): Boolean {
        // The mute flag defaults to true while the mic flag defaults to false, so a store that was
        // never written reads as mic off and muted.
        return UserPreferenceHelper.getUserPreferences(AppContext.getApplication(), "sp_voice_room_").getBoolean("room_mute", true)
    }

    @JvmStatic
    fun setRoomMute(isMute: Boolean) {
        if (!UserPreferenceHelper.isLoggedIn()) {
            Log.e("VoiceRoomHelper", "setRoomMute: not login op.${isMute}")
            return
        }
        UserPreferenceHelper.getUserPreferences(AppContext.getApplication(), "sp_voice_room_").edit().putBoolean("room_mute", isMute).apply()
    }


    fun getLastJoin(): Int {
        return UserPreferenceHelper.getUserPreferences(AppContext.getApplication(), "sp_voice_room_").getInt("last_join", 0)
    }

    fun setLastJoin(lastJoin: Int) {
        if (!UserPreferenceHelper.isLoggedIn()) {
            Log.e("VoiceRoomHelper", "setRoomName: not login op.${lastJoin}")
            return
        }
        UserPreferenceHelper.getUserPreferences(AppContext.getApplication(), "sp_voice_room_").edit().putInt("last_join", lastJoin).apply()
    }


    /**
     * Both coordinates are put into one editor and applied together, so the saved x and y always
     * come from the same call.
     */
    fun saveFloatingPosition(ftx: Int, fty: Int) {
        val editor = UserPreferenceHelper.getPreferences(AppContext.getApplication(), "sp_voice_room_").edit()
        editor.putInt("ftx", ftx)
        editor.putInt("fty", fty)
        editor.apply()
    }

    /**
     * Both getFtx and getFty return 0 until saveFloatingPosition has run once.
     */
    fun getFtx(): Int {
        return UserPreferenceHelper.getPreferences(AppContext.getApplication(), "sp_voice_room_").getInt("ftx", 0)
    }

    fun getFty(): Int {
        return UserPreferenceHelper.getPreferences(AppContext.getApplication(), "sp_voice_room_").getInt("fty", 0)
    }

    @JvmStatic
    fun setBroadcastSwitch(pkgName: String, isOpen: Boolean) {
        UserPreferenceHelper.getPreferences(
            AppContext.getApplication(),
            "sp_teams_broadcast_switch"
        )
            .edit()
            .putBoolean(pkgName, isOpen)
            .apply()
    }

    @JvmStatic
    fun isBroadcastSwitch(pkgName: String): Boolean {
        return UserPreferenceHelper.getPreferences(
            AppContext.getApplication(),
            "sp_teams_broadcast_switch"
        )
            .getBoolean(
                pkgName,
                false
            )
    }

    /**
     * The "req_" prefix keeps the request string apart from the boolean switch, which is stored
     * under the bare package name in the same file; a null request removes the key.
     */
    @JvmStatic
    fun setBroadcastRequest(pkgName: String, request: String?) {
        UserPreferenceHelper.getPreferences(
            AppContext.getApplication(),
            "sp_teams_broadcast_switch"
        )
            .edit()
            .putString("req_$pkgName", request)
            .apply()
    }
}
