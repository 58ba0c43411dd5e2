/*
 * Edits a voice room's name, greeting, password and player limit through single-field edit
 * dialogs, sends each change to CommunitySource, and broadcasts accepted changes through the
 * shared LiveData fields of this object. Each show*Dialog method opens OneEditDialog with a
 * listener whose onSubmit calls a private update method. That method hands RequestExecutor a
 * ChainedCallback task and a lambda that makes the request; the task's onConfirmed builds a
 * VoiceRoomInfo holding the room id and the one changed field, then posts it. Password checking
 * works differently: it runs the request on an io thread, then reports on the main thread to both
 * the dialog callback and an OperationCallback.
 */
package com.galtenor.kxqp.im

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.text.TextUtils
import com.mibelor.ggspace.main.R
import com.mibelor.tuivoiceroom.model.VoiceRoomDef.VoiceRoomUser
import com.galtenor.kxqp.community.helper.CommunityActions
import com.galtenor.kxqp.community.helper.CommunityActions.CommunityOps.ChainedCallback
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.im.entity.VoiceRoomEditResult
import com.galtenor.kxqp.im.entity.VoiceRoomInfo
import com.galtenor.kxqp.im.entity.VoiceRoomPasswordCheckResult
import com.galtenor.kxqp.gs.util.NumberUtil

/**
 * 语聊辅助工具
 */
object VoiceRoomHelper {
    /**
     * Only postStatus writes this field in the code here.
     */
    @JvmField
    val booleanLiveData = ZmLiveData<Boolean>()
    /**
     * Each of these room-info streams is written by its matching update task below, and each
     * posted VoiceRoomInfo carries only the room id and the field that changed.
     */
    @JvmField
    val nameLiveData = ZmLiveData<VoiceRoomInfo>()
    @JvmField
    val greetingLiveData = ZmLiveData<VoiceRoomInfo>()
    /**
     * Written both by PasswordUpdateTask and by JoinRoomCallback, which posts a null password.
     */
    @JvmField
    val passwordLiveData = ZmLiveData<VoiceRoomInfo>()
    @JvmField
    val maxPlayersLiveData = ZmLiveData<VoiceRoomInfo>()

    /**
     * 用户状态关联
     */
    @JvmField
    val userLiveData = ZmLiveData<VoiceRoomUser>()

    /**
     * The state is written into the caller's own VoiceRoomUser, and that same instance is posted.
     * Observers and the caller therefore share one object.
     */
    fun updateUserState(state: Int, user: VoiceRoomUser) {
        user.state = state
        userLiveData.postValue(user)
    }

    fun postStatus(status: Boolean) {
        booleanLiveData.postValue(status)
    }

    /**
     * On submit, RenameListener sends the text through updateRoomName, which validates it before
     * any request is made.
     */
    fun showRenameDialog(act: Activity, roomId: Int, initialText: String?) {
        OneEditDialog.show(act, R.string.rename_voice_room, 0, R.string.rename_voice_room_hint, R.string.rename_voice_room_tip, 0, 0, 15,
            R.string.cancel, R.string.rename, RenameListener(act, roomId), initialText)
    }

    /**
     * On submit, WelcomeListener sends the text unchanged to changeVoiceRoomWelcome through
     * updateGreeting.
     */
    fun showWelcomeDialog(act: Activity, roomId: Int, initialText: String?) {
        OneEditDialog.show(act, R.string.update_voice_room_welcome, 0, R.string.update_voice_room_welcome_hint,
            R.string.update_voice_room_welcome_tip, 0, 0, 250, R.string.cancel, R.string.confirm, WelcomeListener(act, roomId), initialText)
    }

    /**
     * Takes the user out of the room's players (the seats of the game being played) on the
     * server, then runs done on the main thread.
     */
    @JvmStatic
    @JvmOverloads
    fun updateRoomSlots(roomId: String?, userId: String?, done: (() -> Unit)? = null) {
        // The application context is read on the calling thread, so the io job holds no Activity.
        val context = com.zero.support.core.AppContext.getApplication()
        ThreadPool.io {
            // The response is ignored, so done runs whether or not the server removed the player.
            CommunitySource.deleteVoiceRoomGamePlaymate(context, NumberUtil.parseInt(roomId), NumberUtil.parseInt(userId))
            if (done != null) {
                ThreadPool.mainThread { done() }
            }
        }
    }

    /**
     * Sends an unlockVoiceRoom request through RequestExecutor. JoinRoomCallback then either posts
     * a null password for roomId or runs failureTask.
     */
    fun fetchRoomInfo(context: Context, roomId: Int, failureTask: Runnable) {
        CommunityActions.CommunityOps.RequestExecutor.execute(JoinRoomCallback(roomId, failureTask)) {
            loadRoomInfo(context, roomId)
        }
    }

    private fun loadRoomInfo(context: Context, roomId: Int): ResponseData<VoiceRoomEditResult> {
        return CommunitySource.unlockVoiceRoom(context, roomId)
    }

    /**
     * On submit, the digits go to lockVoiceRoom. On cancel, the optional runnable runs.
     */
    fun showPasswordDialog(act: Activity, roomId: Int, initialText: String?, runnable: Runnable? = null) {
        OneEditDialog.show(act, R.string.update_voice_room_password, 0, R.string.update_voice_room_password_hint,
            R.string.update_voice_room_password_tip, 0, 4, 4, R.string.cancel, R.string.confirm,
            PasswordUpdateListener(runnable, act, roomId), initialText, InputType.TYPE_CLASS_NUMBER)
    }

    /**
     * Unlike the other dialogs, this one reports to an OperationCallback: onResult after a
     * completed check, onDismiss on cancel.
     */
    fun showPasswordCheckDialog(act: Activity, roomId: Int, callback: OperationCallback) {
        OneEditDialog.show(act, R.string.update_voice_room_password, 0, R.string.update_voice_room_password_hint,
            R.string.update_voice_room_password_tip, 0, 4, 4, R.string.cancel, R.string.confirm,
            PasswordCheckListener(callback, act, roomId), "", InputType.TYPE_CLASS_NUMBER)
    }

    /**
     * The current limit is shown as the starting text. On submit, MaxPlayersListener parses the
     * input before sending it.
     */
    fun showMaxPlayersDialog(act: Activity, roomId: Int, maxPlayers: Int, runnable: Runnable? = null) {
        OneEditDialog.show(act, R.string.update_voice_room_max_players, 0, R.string.update_voice_room_max_players_hint,
            R.string.update_voice_room_max_players_tip, 0, 1, 1, R.string.cancel, R.string.confirm,
            MaxPlayersListener(runnable, act, roomId), maxPlayers.toString(), InputType.TYPE_CLASS_NUMBER, "2345678")
    }

    /**
     * 重命名监听器
     */
    class RenameListener(private val activity: Activity, private val roomId: Int) : OneEditDialog.EditListener() {
        override fun onSubmit(input: String, cb: OneEditDialog.ButtonCallback) {
            updateRoomName(activity, roomId, input, cb)
        }
    }

    class WelcomeListener(private val activity: Activity, private val roomId: Int) : OneEditDialog.EditListener() {
        override fun onSubmit(input: String, cb: OneEditDialog.ButtonCallback) {
            updateGreeting(activity, roomId, input, cb)
        }
    }

    class JoinRoomCallback(private val roomId: Int, private val failureTask: Runnable) : OneEditDialog.ButtonCallback {
        override fun onConfirm() {
            // Only id and password are set on the posted info. Setting password to null puts the
            // unlocked state on the same stream that password edits use.
            passwordLiveData.postValue(VoiceRoomInfo().apply {
                id = roomId
                password = null
            })
        }

        override fun onReset() {
            // The failure path runs the caller's task and posts nothing.
            failureTask.run()
        }
    }

    class PasswordUpdateListener(private val runnable: Runnable?, private val activity: Activity, private val roomId: Int) : OneEditDialog.EditListener() {
        /**
         * Cancelling still runs the runnable, so the caller gets control back without a password
         * change.
         */
        override fun onCancel() {
            runnable?.run()
        }

        override fun onSubmit(input: String, cb: OneEditDialog.ButtonCallback) {
            updatePassword(activity, roomId, input, cb)
        }
    }

    class PasswordCheckListener(private val callback: OperationCallback, private val activity: Activity, private val roomId: Int) : OneEditDialog.EditListener() {
        /**
         * On cancel the OperationCallback gets onDismiss and no onResult.
         */
        override fun onCancel() {
            callback.onDismiss()
        }

        override fun onSubmit(input: String, cb: OneEditDialog.ButtonCallback) {
            verifyRoomPassword(activity, roomId, input, cb, callback)
        }
    }

    class MaxPlayersListener(private val runnable: Runnable?, private val activity: Activity, private val roomId: Int) : OneEditDialog.EditListener() {
        override fun onCancel() {
            runnable?.run()
        }

        override fun onSubmit(input: String, cb: OneEditDialog.ButtonCallback) {
            // The raw text goes through NumberUtil.parseInt before it is sent as the player
            // count.
            updateMaxPlayers(activity, roomId, NumberUtil.parseInt(input), cb)
        }
    }

    // ===== 异步回调类 =====

    /**
     * 房间名称更新任务
     */
    class RoomNameUpdateTask(
        callback: OneEditDialog.ButtonCallback,
        private val roomId: Int,
        private val name: String
    ) : ChainedCallback(callback) {
        /**
         * A fresh VoiceRoomInfo is built, so every field other than id and name keeps its default
         * value.
         */
        override fun onConfirmed() {
            val info = VoiceRoomInfo()
            info.id = roomId
            info.name = name
            nameLiveData.postValue(info)
        }
    }

    /**
     * 欢迎语更新任务
     */
    class GreetingUpdateTask(
        callback: OneEditDialog.ButtonCallback,
        private val roomId: Int,
        private val greeting: String
    ) : ChainedCallback(callback) {
        override fun onConfirmed() {
            val info = VoiceRoomInfo()
            info.id = roomId
            info.greeting = greeting
            greetingLiveData.postValue(info)
        }
    }

    /**
     * 密码更新任务
     */
    class PasswordUpdateTask(
        callback: OneEditDialog.ButtonCallback,
        private val roomId: Int,
        private val password: String
    ) : ChainedCallback(callback) {
        /**
         * The posted password is the raw dialog text that was sent to lockVoiceRoom.
         */
        override fun onConfirmed() {
            val info = VoiceRoomInfo()
            info.id = roomId
            info.password = password
            passwordLiveData.postValue(info)
        }
    }

    /**
     * 最大玩家数更新任务
     */
    class MaxPlayersUpdateTask(
        callback: OneEditDialog.ButtonCallback,
        private val roomId: Int,
        private val maxPlayers: Int
    ) : ChainedCallback(callback) {
        /**
         * The posted value is the already-parsed number that was sent to the server, not the raw
         * input text.
         */
        override fun onConfirmed() {
            val info = VoiceRoomInfo()
            info.id = roomId
            info.maxPlayers = maxPlayers
            maxPlayersLiveData.postValue(info)
        }
    }

    /**
     * 更新房间名称
     */
    private fun updateRoomName(context: Context, roomId: Int, name: String, cb: OneEditDialog.ButtonCallback) {
        // The task is built before the request lambda runs. It captures the name so that
        // onConfirmed can post the name the user typed.
        CommunityActions.CommunityOps.RequestExecutor.execute(RoomNameUpdateTask(cb, roomId, name)) {
            fetchRoomByName(name, context, roomId)
        }
    }

    private fun fetchRoomByName(name: String, context: Context, roomId: Int): ResponseData<VoiceRoomEditResult> {
        // A non-empty tip from validateRoomName means the name was rejected. In that case no
        // request is made.
        val tip = VoiceRoomHelper2.validateRoomName(name)
        return if (!TextUtils.isEmpty(tip)) {
            ToastUtil.show(context, tip)
            ResponseData<VoiceRoomEditResult>().apply {
                msg = tip
            }
        } else CommunitySource.renameVoiceRoom(context, roomId, name)
    }

    private fun updatePassword(context: Context, roomId: Int, password: String, cb: OneEditDialog.ButtonCallback) {
        // The password goes to the server as typed. The only checks on it are those made by the
        // dialog's own options.
        CommunityActions.CommunityOps.RequestExecutor.execute(PasswordUpdateTask(cb, roomId, password)) {
            requestPasswordUpdate(context, roomId, password)
        }
    }

    private fun requestPasswordUpdate(context: Context, roomId: Int, password: String): ResponseData<VoiceRoomEditResult> {
        return CommunitySource.lockVoiceRoom(context, roomId, password)
    }

    private fun updateGreeting(context: Context, roomId: Int, greeting: String, cb: OneEditDialog.ButtonCallback) {
        CommunityActions.CommunityOps.RequestExecutor.execute(GreetingUpdateTask(cb, roomId, greeting)) {
            requestWelcome(context, roomId, greeting)
        }
    }

    private fun requestWelcome(context: Context, roomId: Int, welcome: String): ResponseData<VoiceRoomEditResult> {
        return CommunitySource.changeVoiceRoomWelcome(context, roomId, welcome)
    }

    private fun verifyRoomPassword(context: Context, roomId: Int, password: String, cb: OneEditDialog.ButtonCallback, callback: OperationCallback) {
        // The network check runs on an io thread. Everything that touches the dialog or shows
        // toasts is moved back to the main thread in runPasswordCheck.
        ThreadPool.io {
            runPasswordCheck(context, roomId, password, cb, callback)
        }
    }

    private fun runPasswordCheck(context: Context, roomId: Int, password: String, cb: OneEditDialog.ButtonCallback, callback: OperationCallback) {
        val data = CommunitySource.checkVoiceRoomPassword(context, roomId, password)
        ThreadPool.mainThread {
            handlePasswordCheckResult(data, context, cb, callback)
        }
    }

    /**
     * Three outcomes are possible. Code 1 with ok true confirms the dialog and reports true. Code
     * 1 with a missing or false result resets the dialog and reports false. Any other code, or a
     * null response, shows a toast and resets the dialog without calling onResult.
     */
    private fun handlePasswordCheckResult(data: ResponseData<VoiceRoomPasswordCheckResult>?, context: Context, cb: OneEditDialog.ButtonCallback, callback: OperationCallback) {
        if (data != null) {
            if (data.code == 1) {
                // The nullable cast lets a missing payload fall into the rejected branch instead
                // of throwing.
                val result = data.data as VoiceRoomPasswordCheckResult?
                if (result != null && result.ok) {
                    // The dialog callback is called before the OperationCallback in both branches.
                    cb.onConfirm()
                    callback.onResult(true)
                } else {
                    cb.onReset()
                    callback.onResult(false)
                }
            } else {
                // The server's message is shown when present. Otherwise a fixed fallback text is
                // shown.
                ToastUtil.show(
                    context,
                    if (!TextUtils.isEmpty(data.msg)) {
                        data.msg
                    } else {
                        "检测失败~"
                    }
                )
                cb.onReset()
            }
        } else {
            // A null response gets the same fallback toast and reset as a failing code.
            ToastUtil.show(context, "检测失败~")
            cb.onReset()
        }
    }

    /**
     * The player count arrives already parsed. The request lambda and the task both capture that
     * same int.
     */
    private fun updateMaxPlayers(context: Context, roomId: Int, maxPlayers: Int, cb: OneEditDialog.ButtonCallback) {
        CommunityActions.CommunityOps.RequestExecutor.execute(MaxPlayersUpdateTask(cb, roomId, maxPlayers)) {
            requestMaxPlayers(context, roomId, maxPlayers)
        }
    }

    private fun requestMaxPlayers(context: Context, roomId: Int, maxPlayers: Int): ResponseData<VoiceRoomEditResult> {
        return CommunitySource.updateVoiceRoomMaxPlayers(context, roomId, maxPlayers)
    }
}
