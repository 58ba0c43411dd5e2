/*
 * Shows a timed loading bar whose progress advances on its own clock rather than tracking real
 * work. startProgress posts a self-reposting runnable every 500 ms, finishProgress cancels it and
 * jumps the bar to 100, and resetProgress cancels it, zeroes the counter and hides the view. The
 * runnable is created in initView during construction, so it exists before any of these calls.
 */
package com.galtenor.kxqp.gs.ab

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.mibelor.ggspace.main.R
import com.android.app.util.log.AppLogger

class HorizontalLoadingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val TAG = "ABEPHelper"
    private var progress = 0
    private var maxProgress = 99
    private var progressText: TextView? = null
    private var progressBar: ProgressBar? = null
    private val progressDelay = 500L

    private var handler = Handler(Looper.getMainLooper())
    private lateinit var progressRunnable: Runnable

    init {
        initView(context, attrs, defStyleAttr)
    }

    fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.splash_horizontal_loading, this, true)
        progressText = inflate.findViewById(R.id.tv_horizontal_loading)
        progressBar = inflate.findViewById(R.id.progressBar_start_app)
        // Steps by 15 while below 90 (0, 15, …, 90 in six ticks), then by 3 only while the result
        // stays below 99 (90→93→96). At 96 it returns without reposting, so the bar waits there
        // until finishProgress.
        progressRunnable = Runnable {
            if (progress < maxProgress - 9) {
                progress += 15
            } else if (progress < maxProgress && progress + 3 < maxProgress) {
                progress += 3
            } else {
                return@Runnable
            }
            AppLogger.d(TAG, "progerss   $progress")
            progressBar?.progress = progress
            handler.postDelayed(progressRunnable, progressDelay)
        }
    }

    fun resetProgress() {
        AppLogger.d(TAG, "onDestroy  currentProgress $progress")
        handler.removeCallbacks(progressRunnable)
        progress = 0
        visibility = GONE
    }

    fun finishProgress() {
        handler.removeCallbacks(progressRunnable)
        progressBar?.progress = 100
    }

    fun startProgress() {
        AppLogger.d(TAG, "startLoadingProgress   $progress  handler = $handler ")
        handler.postDelayed(progressRunnable, progressDelay)
    }
}
