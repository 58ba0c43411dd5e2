/*
 * Handles the result of a group info lookup for a voice room and decides whether to join it,
 * create it or leave. A non-null result with code 0 and group info means the room exists, so it
 * joins through the activity's room service. A failed join or missing data falls into onError.
 * There, the room owner, matched against the logged-in user id, creates the room with eight seats,
 * and anyone else closes the activity with a toast. After a successful join, or after any create
 * callback, the room info is stored in the shared room manager and the room id is recorded as last
 * joined.
 */
package com.galtenor.kxqp.im.ui

import android.util.Log
import com.mibelor.tuivoiceroom.model.VoiceRoomCallback
import com.mibelor.tuivoiceroom.model.VoiceRoomDef
import com.galtenor.kxqp.im.VoiceRoomHelper3
import com.mibelor.tuivoiceroom.model.impl.room.service.VoiceRoomManager as RoomStateManager
import com.galtenor.kxqp.im.entity.VoiceRoomInfo
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.util.ToastUtil

class JoinRoomCallback(val activity: VoiceRoomActivity, private val info: VoiceRoomInfo) :
    VoiceRoomCallback.GroupInfoCallback {
    override fun onSuccess(result: V2TIMGroupInfoResult?) {
        if (result != null && result.resultCode == 0 && result.groupInfo != null) {
            //说明房间存在
            Log.e(
                "VoiceRoomActivity",
                "onSuccess: " + result.resultCode
            )
            val roomService = VoiceRoomActivity.getRoomService(activity)
            // If the activity has no room service, the ?. call skips the join, and neither the
            // success path nor onError runs.
            roomService?.joinRoom(
                VoiceRoomActivity.getRoomId(activity)
            ) { code: Int, message: String? ->
                Log.e(
                    "VoiceRoomActivity",
                    "join: $code - $message"
                )
                if (code == 0) {
                    VoiceRoomActivity.onJoinSuccess(activity)
                    VoiceRoomActivity.onRoomEntered(
                        activity, info.id, info.avatar
                    )
                    RoomStateManager.getInstance().setRoomInfo(info)
                    VoiceRoomHelper3.setLastJoin(VoiceRoomActivity.getRoomId(activity))
                } else {
                    // A failed join goes down the same path as a missing room, so an owner whose
                    // join fails falls back to creating the room.
                    onError(code, message)
                }
            }
        } else {
            onError(-1, "data is null.")
        }
    }

    override fun onError(errorCode: Int, errorMsg: String?) {
        Log.e(
            "VoiceRoomActivity",
            "onError: $errorCode $errorMsg" + " - " + info.toString()
        )
        // ownerId is turned into a string and compared with the TUILogin user id; only equal
        // strings count as the owner.
        if (info.ownerId.toString() == TUILogin.getUserId()) {
            //房主，则直接开启房间
            val roomInfo = VoiceRoomDef.RoomParam()
            roomInfo.roomName = info.name
            roomInfo.seatCount = 8
            val roomService = VoiceRoomActivity.getRoomService(activity)
            roomService?.createRoom(
                VoiceRoomActivity.getRoomId(activity), roomInfo
            ) { code: Int, message: String? ->
                Log.e(
                    "VoiceRoomActivity",
                    "create&join: $code - $message"
                )
                // Unlike the join path, onRoomEntered, setRoomInfo and setLastJoin below run even
                // when creation returns a nonzero code; only onJoinSuccess needs code 0.
                if (code == 0) {
                    VoiceRoomActivity.onJoinSuccess(activity)
                }
                VoiceRoomActivity.onRoomEntered(
                    activity, info.id,
                    info.avatar
                )
                RoomStateManager.getInstance().setRoomInfo(info)
                VoiceRoomHelper3.setLastJoin(VoiceRoomActivity.getRoomId(activity))
            }
        } else {
            //非房主，则直接提醒等待房主开启
            activity.finish()
            ToastUtil.toastShortMessage("房间已经关闭，等待房主开启吧~")
        }
    }
}
