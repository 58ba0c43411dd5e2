/*
 * Shows a take-a-seat invitation once the user has stayed unseated for 30 seconds of foreground
 * time. updateState feeds seat changes into a state machine held in seatState: 0 before the first
 * update, 1 once seated, 2 while waiting unseated, 3 after the timer fires. Lifecycle events
 * cancel the timer on pause and destroy, and restart a full 30 seconds on resume while still in
 * state 2. The timer is a message on a main-looper Handler that is created on first use.
 */
package com.galtenor.kxqp.im

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import androidx.core.app.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.widgets.dialog.ConfirmDialog
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog
import com.galtenor.kxqp.im.vm.VoiceRoomViewModel
import com.tencent.qcloud.tuicore.TUILogin

class InvitationAudienceSeatedHelper(private val activity: ComponentActivity, private val viewModel: VoiceRoomViewModel) : LifecycleEventObserver {
    private var seatState: Int = 0
    private var handler: Handler? = null

    init {
        activity.lifecycle.addObserver(this)
    }

    companion object

    /**
     * 更新座位状态
     * @param isSeated Boolean
     */
    fun updateState(isSeated: Boolean) {
        // The first report decides the path: unseated starts the timer, seated ends tracking. From
        // state 2, sitting down cancels the timer. States 1 and 3 ignore later updates, so the
        // dialog can appear at most once per helper.
        when (seatState) {
            0 -> {
                if (!isSeated) {
                    scheduleTimeout()
                    seatState = 2
                } else {
                    seatState = 1
                }
            }

            2 -> {
                if (isSeated) {
                    cancelTimeout()
                    seatState = 1
                }
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event) {
            Lifecycle.Event.ON_RESUME -> {
                if (seatState == 2) {
                    // Time waited before a pause is not counted: wait 20 s, pause, resume, and the
                    // dialog needs another full 30 s.
                    scheduleTimeout()
                }
            }
            Lifecycle.Event.ON_PAUSE -> {
                cancelTimeout()
            }
            Lifecycle.Event.ON_DESTROY -> {
                cancelTimeout()
            }
            else -> {
                // ignore
            }
        }
    }

    private fun showInviteDialog(): Boolean {
        // Without a logged-in user and a TUILogin user id there is nobody to seat, so no dialog is
        // shown.
        if (!UserPreferenceHelper.isLoggedIn() || TextUtils.isEmpty(TUILogin.getUserId())) {
            return false
        }
        ConfirmDialog.show(
            activity,
            R.string.invite_seated_title,
            R.string.invite_seated_desc,
            R.string.invite_seated_cancel,
            R.string.invite_seated_ok,
            object : ConfirmDialog.ConfirmCallback() {
                override fun onRight(c: OneEditDialog.ButtonCallback?) {
                    c?.onConfirm()
                    viewModel.enterUserToSeat(TUILogin.getUserId())
                }
            })
        return true
    }

    private fun getHandler(): Handler {
        if (handler == null) {
            handler = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    // State moves to 3 before the dialog even if showInviteDialog returns false,
                    // so a later resume does not schedule the timer again.
                    seatState = 3
                    showInviteDialog()
                }
            }
        }
        return handler!!
    }
    
    private fun scheduleTimeout() {
        // Cancelling first keeps at most one pending timeout message.
        cancelTimeout()
        getHandler().sendEmptyMessageDelayed(0, 30 *1000L)
    }

    private fun cancelTimeout() {
        // Passing null clears every message on this handler. If the handler was never created,
        // there is nothing to cancel.
        handler?.removeCallbacksAndMessages(null)
    }
}
