/*
 * Shows a countdown as six one-digit text fields for hours, minutes and seconds, inflated from a
 * layout into this LinearLayout. Starting it stores the count and posts a runnable on the main
 * thread. Each run lowers the count by one, formats it through TimeUtil and splits it into digits.
 * It then reposts itself a second later until the count reaches zero, when the view is hidden. The
 * shared handler's queue is cleared by setText before each display update and by a DESTROYED
 * lifecycle event.
 */
package com.galtenor.kxqp.gs.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.util.TimeUtil

class TvCountTime @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), LifecycleEventObserver {

    /**
     * Each digit view is looked up on first use, which works only because init has already
     * inflated the layout holding these ids.
     */
    private val hourFirst: TextView by lazy {
        findViewById(R.id.tv_hour_first)
    }
    private val hourSecond: TextView by lazy {
        findViewById(R.id.tv_hour_second)
    }
    private val minuteFirst: TextView by lazy {
        findViewById(R.id.tv_minute_first)
    }
    private val ninuteSecond: TextView by lazy {
        findViewById(R.id.tv_minute_second)
    }
    private val secondFirst: TextView by lazy {
        findViewById(R.id.tv_second_first)
    }
    private val secondSecond: TextView by lazy {
        findViewById(R.id.tv_second_second)
    }
    /**
     * The handler uses the main looper, so ticks run on the UI thread and may change views
     * directly.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * It is lowered by one per tick, and ticks run a second apart.
     */
    private var remainingTime: Long = 0
    private var keepVisible = false
    private lateinit var countDownRunnable: Runnable

    init {
        inflateView()
    }

    fun inflateView() {
        LayoutInflater.from(context).inflate(R.layout.tv_count_down_view, this, true)
    }

    /**
     * Same as startCountDownWithFlag with the flag set to true.
     */
    fun startCountDown(l: Long) {
        startCountDownWithFlag(l, true)
    }

    /**
     * A zero count returns early and leaves any earlier countdown as it was. The first tick runs
     * at once, so 3 shows as 2 right away, then 1, then 0, and the view goes GONE.
     */
    fun startCountDownWithFlag(l: Long, flag: Boolean) {
        keepVisible = flag
        if (l == 0L) {
            return
        }
        remainingTime = l
        countDownRunnable = Runnable {
            remainingTime--
            Log.d(TAG, "countDown  time $remainingTime")
            val str = TimeUtil.formatDuration(remainingTime)!!
            setText(str)
            if (remainingTime > 0) {
                handler.postDelayed(countDownRunnable, 1000)
            }
            if (remainingTime == 0L) {
                visibility = GONE
            }
        }
        handler.postDelayed(countDownRunnable, 0)
    }

    private fun setText(str: String) {
        if (!TextUtils.isEmpty(str) && str.contains(":")) {
            // Clearing every pending message also drops a tick queued by an earlier start, so only
            // the runnable calling this one goes on to repost.
            handler.removeCallbacksAndMessages(null)
            Log.d(TAG, "setText  $str")
            var timeStr = str
            // Pad a missing hour part so the string always has three fields
            if (timeStr.length <= 5) {
                timeStr = "00:$timeStr"
            }
            // For example "05:09" becomes "00:05:09", and the first two characters of each field
            // fill its digit pair.
            val split = timeStr.split(":")
            hourFirst.text = split[0][0].toString()
            hourSecond.text = split[0][1].toString()
            minuteFirst.text = split[1][0].toString()
            ninuteSecond.text = split[1][1].toString()
            secondFirst.text = split[2][0].toString()
            secondSecond.text = split[2][1].toString()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        Log.d(TAG, "onStateChanged    ${event.targetState}")
        // Only DESTROYED stops the countdown; other events leave the tick posted.
        when (event.targetState) {
            Lifecycle.State.DESTROYED -> {
                handler.removeCallbacksAndMessages(null)
            }

            else -> {}
        }
    }

    companion object {
        private const val TAG = "TvCountTime-6667"
    }
}
