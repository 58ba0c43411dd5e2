package com.galtenor.kxqp.im

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.Toast
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.mibelor.bytedancebi.bean.PageDes
import com.mibelor.ggspace.main.R

/**
 * Entry points into the voice rooms: entering, creating and joining rooms, and the team entry of
 * the home screen. The voice room engine (the real-time audio service and its room screen) is not
 * part of this app, so every attempt to enter a room tells the user that voice rooms are not
 * available and leaves no room state behind.
 */
object VoiceRoomHelper2 {
    private const val ROOM_NAME_MAX_LENGTH = 15

    private var joiningDialog: Dialog? = null
    private val roomList = ArrayList<Int>()

    /**
     * The reason the name cannot be a room name, or null when it can.
     */
    @JvmStatic
    fun validateRoomName(name: String?): String? {
        val context = com.zero.support.core.AppContext.getApplication()
        val trimmed = name?.trim().orEmpty()
        return when {
            trimmed.isEmpty() -> context.getString(R.string.voice_room_name_empty)
            trimmed.length > ROOM_NAME_MAX_LENGTH -> context.getString(R.string.voice_room_name_too_long, ROOM_NAME_MAX_LENGTH)
            else -> null
        }
    }

    @JvmStatic
    @JvmOverloads
    fun enterOrCreateRoom(activity: Activity?, planetId: Int = 0) {
        activity ?: return
        unavailable(activity)
    }

    @JvmStatic
    fun joinRoomById(context: Context, roomId: Int, ownerId: Int, fromList: Boolean) {
        unavailable(context)
    }

    @JvmStatic
    @JvmOverloads
    fun loadRoomListAndEnter(context: Context, planetId: Int, tagId: Int = 0, from: String = "") {
        unavailable(context)
    }

    @JvmStatic
    fun enterFirstRoom(activity: Activity) {
        unavailable(activity)
    }

    /**
     * Rejoins the room left last; with no voice room engine there is none to rejoin.
     */
    fun autoJoinRoom(activity: Activity) {
        VoiceRoomHelper3.setLastJoin(0)
    }

    @JvmStatic
    fun isRoomListEmpty(): Boolean = roomList.isEmpty()

    /**
     * Adds the team entry to the home apps only when rooms can be entered, which they cannot here.
     */
    @JvmStatic
    fun addTeamEntry(apps: MutableList<GaltenorAppInfo>) {
    }

    @JvmStatic
    fun openTeamPage(context: Context, pageDes: PageDes?) {
        unavailable(context)
    }

    @JvmStatic
    fun dismissJoiningDialog() {
        joiningDialog?.takeIf { it.isShowing }?.dismiss()
        joiningDialog = null
    }

    @JvmStatic
    fun onLogout() {
        dismissJoiningDialog()
        roomList.clear()
        VoiceRoomHelper3.setRoomId(0)
        VoiceRoomHelper3.setLastJoin(0)
    }

    private fun unavailable(context: Context) {
        Toast.makeText(context, R.string.voice_room_unavailable, Toast.LENGTH_SHORT).show()
    }
}
