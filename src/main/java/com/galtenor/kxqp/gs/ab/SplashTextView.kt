/*
 * Draws a bold white 12sp countdown label driven by a runnable on the main looper that reposts
 * itself every second. startCountDown schedules the first tick one second out, and
 * destroyCountDown cancels pending ticks, restores the counter and hides the view.
 */
package com.galtenor.kxqp.gs.ab

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import com.mibelor.ggspace.main.R
import com.android.app.util.log.AppLogger

class SplashTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : androidx.appcompat.widget.AppCompatTextView(context, attrs, defStyleAttr) {
    private val TAG = "ABEPHelper"
    private var handler = Handler(Looper.getMainLooper())
    private lateinit var progressRunnable: Runnable

    private var remainingSeconds = 4
    private val countdownInterval = 1000L

    init {
        init()
        progressRunnable = Runnable {
            AppLogger.d(TAG, "update runnable  $remainingSeconds")
            // Starting from 4, ticks show 4, 3, 2, 1 one second apart; the fifth tick shows the
            // please-wait text and posts nothing further.
            if (remainingSeconds > 0) {
                val string = context.getString(R.string.jump_after_second)
                text = string.format(remainingSeconds)
                remainingSeconds--
                handler.postDelayed(progressRunnable, countdownInterval)
            } else {
                text = context.getString(R.string.acc_please_wait)
            }
        }
    }

    private fun init() {
        setTextColor(Color.parseColor("#ffffffff"))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        setTypeface(Typeface.DEFAULT_BOLD)
    }


    fun destroyCountDown() {
        AppLogger.d(TAG, "onStateChanged DESTROYED  ")
        handler.removeCallbacks(progressRunnable)
        // Restoring 4 lets a later startCountDown replay the full countdown.
        remainingSeconds = 4
        visibility = GONE
    }

    fun startCountDown() {
        AppLogger.d(TAG, "startCountDown  currentSecond ${remainingSeconds}")
        handler.postDelayed(progressRunnable, countdownInterval)
    }
}
