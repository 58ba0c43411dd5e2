/*
 * Finishes the owning activity after it has spent 5 seconds in the foreground, running
 * showMedalDialog from a main-looper Handler. The countdown starts at construction, is cancelled
 * on pause and restarts in full on resume. The companion's navigateBack sends a "backToRoomHall"
 * target to the first room.
 */
package com.galtenor.kxqp.im

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.core.app.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils

class VoiceRoomBackHelper(private val owner: ComponentActivity) : LifecycleEventObserver {

    companion object {
        /**
         * 返回，并跳转其他界面
         * @param act Activity
         * @param target String
         */
        @JvmStatic
        fun navigateBack(act: Activity, target: String?) {
            // Any target other than "backToRoomHall", including null, leads to no navigation here.
            when (target) {
                "backToRoomHall" -> {
                    VoiceRoomHelper2.enterFirstRoom(act)
                }
                "backToAccelerate" -> {

                }
            }
        }

        @JvmStatic
        fun showMedalDialog(act: Activity) {
            // Only finishes the given activity through ActivityUtils; nothing else is shown here.
            ActivityUtils.finishActivity(act)
        }
    }

    /**
     * Created once without locking and reused, so the same Runnable instance is posted and removed
     * each time.
     */
    private val backRunnable by lazy(LazyThreadSafetyMode.NONE) {
         Runnable {
            showMedalDialog(owner)
        }
    }
    private var handler: Handler? = null

    init {
        owner.lifecycle.addObserver(this)
        postBackDelayed()
    }

    private fun getHandler(): Handler {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        return handler!!
    }

    fun postBackDelayed() {
        val h = getHandler()
        // Clearing earlier posts means repeated calls leave a single pending run and restart the 5
        // s wait.
        h.removeCallbacksAndMessages(null)
        h.postDelayed(backRunnable, 5 * 1000L)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            // The handler already exists because the constructor's postBackDelayed created it, so
            // resume always reposts the full 5 s delay.
            handler?.run {
                removeCallbacksAndMessages(null)
                postDelayed(backRunnable, 5 * 1000)
            }
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            handler?.run {
                removeCallbacksAndMessages(null)
            }
        }
    }
}
