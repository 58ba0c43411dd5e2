/*
 * Base for video controls that turns touches on the view into player actions through
 * playerControl. A horizontal drag seeks, a vertical drag sets window brightness on the left half
 * or stream volume on the right, a long press plays at 2x until release, and a tap becomes
 * performClick. Gesture fields are set on ACTION_DOWN, updated on ACTION_MOVE and acted on at
 * ACTION_UP or ACTION_CANCEL. A one-second timer calls refreshProgress, and setProgress supplies
 * the position and duration that seeking needs.
 */
package com.mibelor.player

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

abstract class NiceVideoPlayerController @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * While this is null the touch listener consumes no events.
     */
    @JvmField
    var playerControl: PlayerControl? = null
    @JvmField
    var listener: PlayerListener? = null
    private var progressTimer: Timer? = null
    private var progressTask: TimerTask? = null
    private var downX = 0f
    private var downY = 0f
    private var seeking = false
    private var adjustingVolume = false
    private var adjustingBrightness = false
    /**
     * The seek offset is added to this position, captured when the drag was recognised, not to the
     * live position.
     */
    private var seekStartPosition: Long = 0
    private var startBrightness = 0f
    private var startVolume = 0
    private var seekPosition: Long = 0
    private var speedingUp = false
    @JvmField
    protected var normalSpeed = 0f
    /**
     * These are updated only through setProgress; a duration of 0 stops the drag from changing the
     * seek position.
     */
    private var position: Long = 0
    private var duration: Long = 0
    private var handler: Handler? = null
    var store = true
    @JvmField
    var touchEnabled = true

    /**
     * This lazy value is created without locking; it is read from the touch handler.
     */
    protected val volumeHelper: VolumeHelper by lazy(LazyThreadSafetyMode.NONE) { VolumeHelper(context) }

    init {
        setOnTouchListener { view, event ->
            val playerControl = playerControl ?: return@setOnTouchListener false
            // Touches are handled only while the player is playing, paused or buffering and
            // touchEnabled is true; returning false leaves the event unconsumed.
            if (!(playerControl.isPlaying() || playerControl.isPaused() || playerControl.isBufferingPlaying() || playerControl.isBufferingPaused()) || !touchEnabled) return@setOnTouchListener false
            // In these states any gesture feedback is ended and the event is not consumed.
            if (playerControl.isIdle() || playerControl.isError() || playerControl.isCompleted() || playerControl.isPreparing()
                || playerControl.isBufferingPlaying()
            ) {
                onProgressEnd()
                onBrightnessEnd()
                onVolumeEnd()
                return@setOnTouchListener false
            }
            val x = event.x
            val y = event.y
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = x
                    downY = y
                    seeking = false
                    adjustingVolume = false
                    adjustingBrightness = false
                    // Starts the long-press timer and asks the parent not to intercept, so a
                    // scrolling container cannot take over the drag.
                    postLongPressCheck()
                    parent.requestDisallowInterceptTouchEvent(true)
                }

                MotionEvent.ACTION_MOVE -> {
                    // While 2x playback is active, moves are consumed and no other gesture can
                    // start.
                    if (speedingUp) return@setOnTouchListener true
                    val deltaX = x - downX
                    var deltaY = y - downY
                    val absDeltaX = abs(deltaX)
                    val absDeltaY = abs(deltaY)
                    // An 80-pixel move in either direction cancels the pending long press; the
                    // same threshold is used to pick the drag gesture below.
                    if (absDeltaX >= 80 || absDeltaY >= 80) {
                        removeLongPressCheck()
                    }
                    // 不是seek，不是音量调节，也不是亮度调节，则判定用户意图
                    if (!seeking && !adjustingVolume && !adjustingBrightness) {
                        if (absDeltaX >= 80) { // 进度调节
                            stopProgressTimer()
                            seeking = true
                            seekStartPosition = position
                        } else if (absDeltaY >= 80) {
                            // The screen half is decided by where the finger went down, not where
                            // it is now.
                            if (downX < getWidth() * 0.5f) { // 亮度调节
                                adjustingBrightness = true
                                startBrightness = PlayerController.Brightness.getBrightness(context)
                            } else { // 声音调节
                                adjustingVolume = true
                                startVolume = volumeHelper.currentVolume
                            }
                        }
                    }
                    if (seeking && duration > 0) { // 根据用户拖动的距离改变进度
                        // 拖动整个控件宽度对应 1.2 倍时长
                        seekPosition = max(0L, min(duration, (seekStartPosition + deltaX * duration.toFloat() * 1.2 / getWidth()).toLong()))
                        // For example, with duration 100000, width 1000, a start of 20000 and a
                        // 500-pixel drag: 20000 + 500*100000*1.2/1000 = 80000, which is clamped to
                        // 0..duration and shown as 80 percent.
                        val seekWidthPercent = (seekPosition * 100f / duration).toInt()
                        showSeekProgress(duration, seekWidthPercent)
                    }
                    if (adjustingBrightness) { // 根据用户滑动的距离调节亮度
                        deltaY = -deltaY  // 向上滑动y值减小，所以取负数
                        // The change is three times the drag over the view height, so a third of
                        // the height covers the full 0 to 1 range. For example, a start of 0.2 and
                        // a 100-pixel upward drag on a 600-pixel view gives 0.7.
                        var brightness = startBrightness + 3 * deltaY / getHeight()
                        brightness = max(0f, min(brightness, 1f))
                        // Only the hosting Activity's window brightness changes; with no Activity,
                        // only the percentage is shown.
                        PlayerUtils.findActivity(context)?.window?.let { window ->
                            val attributes = window.attributes
                            attributes.screenBrightness = brightness
                            window.attributes = attributes
                        }
                        val brightnessPercentage = (brightness * 100).toInt()
                        showBrightnessPercent(brightnessPercentage)
                    }
                    if (adjustingVolume) { // 根据用户滑动的距离调节声音
                        val maxVolume = volumeHelper.maxVolume
                        // 不灵敏，手指移动1/3屏幕高度调节从0到最大音量
                        val deltaVolume = (-deltaY * maxVolume * 3f / getHeight()).toInt()
                        val volume = max(0, min(maxVolume, startVolume + deltaVolume))
                        // The player itself is switched only between mute and its maxVolume; the
                        // actual level is set on the stream through volumeHelper.
                        if (volume > 0) {
                            playerControl.setVolume(playerControl.maxVolume)
                        } else {
                            playerControl.setVolume(0)
                        }
                        volumeHelper.currentVolume = volume
                        val volumePercent = (volume * 100f / maxVolume).toInt()
                        showVolumePercent(volumePercent)
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    removeLongPressCheck()
                    if (speedingUp) {
                        stopSpeedUp()
                        return@setOnTouchListener true
                    }
                    // Release acts on the gesture that was running, checked in the order speed-up,
                    // seek, brightness, volume, and each one consumes the event.
                    if (seeking) {
                        // The seek is applied only on release; moves only update the preview.
                        playerControl.seekTo(seekPosition)
                        onProgressEnd()
                        startProgressTimer()
                        return@setOnTouchListener true
                    }
                    if (adjustingBrightness) {
                        onBrightnessEnd()
                        return@setOnTouchListener true
                    }
                    if (adjustingVolume) {
                        onVolumeEnd()
                        return@setOnTouchListener true
                    }
                    if (event.action == MotionEvent.ACTION_UP) {
                        performClick()
                    }
                }
            }
            true
        }
    }

    final override fun setOnTouchListener(listener: View.OnTouchListener?) {
        super.setOnTouchListener(listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopProgressTimer()
    }

    /**
     * Stopping first nulls both fields, so a new Timer and TimerTask are made on every call; a
     * cancelled TimerTask cannot be scheduled again.
     */
    protected open fun startProgressTimer() {
        stopProgressTimer()
        if (progressTimer == null) {
            progressTimer = Timer()
        }
        if (progressTask == null) {
            progressTask = object : TimerTask() {
                override fun run() {
                    // The task runs on the Timer's own thread, so the tick is posted to the view's
                    // thread.
                    post {
                        tickProgress()
                    }
                }
            }
        }
        progressTimer?.schedule(progressTask, 0, 1000)
    }

    protected open fun stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer!!.cancel()
            progressTimer = null
        }
        if (progressTask != null) {
            progressTask!!.cancel()
            progressTask = null
        }
        // Stopping the timer also ends a long-press speed-up, so detaching the view restores the
        // normal speed.
        stopSpeedUp()
    }

    protected fun tickProgress() {
        playerControl?.refreshProgress()
    }

    /**
     * Called by the player with progress; the stored position and duration are what the seek
     * gesture reads.
     */
    open fun setProgress(bufferProgress: Int, position: Long, duration: Long) {
        this.position = position
        this.duration = duration
    }

    /**
     * If user presses down for longer than the longPressTimeout,
     * cancel the click event, and speed up the playback.
     */
    private fun postLongPressCheck() {
        // A speed-up that is already running is left alone; otherwise an older pending check is
        // dropped, so only one is ever queued.
        if (speedingUp) return
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        } else {
            removeLongPressCheck()
        }
        // Fires after the system long-press timeout unless an 80-pixel move or a release removes
        // it first.
        handler?.postDelayed({ startSpeedUp() }, ViewConfiguration.getLongPressTimeout().toLong())
    }

    /**
     * Subclasses that pause the player under this name override it; the touch handling above
     * always uses removeLongPressCheck.
     */
    open fun cancelLongPressCheck() {
        removeLongPressCheck()
    }

    private fun removeLongPressCheck() {
        // Clears every callback on this handler, which holds only the long-press check.
        handler?.removeCallbacksAndMessages(null)
    }

    private fun startSpeedUp() {
        val playerControl = playerControl ?: return
        if (!speedingUp) {
            speedingUp = true
            onSpeedUpStart()
            // setSpeed is skipped when normalSpeed is already 2, but speedingUp is still set, so
            // release goes through stopSpeedUp.
            if (normalSpeed != 2f) {
                playerControl.setSpeed(2f)
            }
        }
    }

    private fun stopSpeedUp() {
        removeLongPressCheck()
        if (speedingUp) {
            speedingUp = false
            val playerControl = playerControl
            playerControl?.setSpeed(if (normalSpeed == 0f) 1f else normalSpeed)
        }
        // onSpeedUpEnd runs on every call, even with no speed-up active, including each
        // stopProgressTimer.
        onSpeedUpEnd()
    }

    abstract fun setPlayState(playState: Int)
    abstract fun reset()
    abstract fun setTitle(title: String)

    /**
     * 设置缩略图
     */
    abstract fun setImage(bitmap: Bitmap)

    abstract fun setImage(url: String)
    abstract fun setImage(resId: Int)
    abstract fun setLength(length: Long)

    protected abstract fun showSeekProgress(duration: Long, percent: Int)

    protected open fun showVolumePercent(volumePercent: Int) {}

    protected open fun showBrightnessPercent(brightnessPercent: Int) {}

    open fun onPlayModeChanged(playMode: Int) {}

    protected open fun onProgressEnd() {}

    protected open fun onBrightnessEnd() {}

    protected open fun onVolumeEnd() {}

    open fun onNetworkChanged(networkType: Int) {}

    open fun onVolumeChanged(volume: Int) {}

    open fun isFullScreen(): Boolean {
        return false
    }

    open fun setupOrientation(isFullScreen: Boolean) {}

    open fun onSpeedUpStart() {}

    open fun onSpeedUpEnd() {}
}
