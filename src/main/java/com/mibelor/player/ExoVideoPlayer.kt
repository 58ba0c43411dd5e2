/*
 * Hosts a video player inside a FrameLayout and turns PlayerControl calls made from the UI into
 * messages for a dedicated HandlerThread, where the player instance is created and driven. Player
 * instances are stored per thread, so only code running on that thread gets one back; elsewhere,
 * getDuration, getCurrentPosition and getBufferPercentage fall back to 0. Player callbacks arrive
 * on the player thread, are dropped once that thread is no longer the current handler's, and have
 * their results posted to the main thread for the controller and listeners. start must run before
 * the other commands take effect; stopPlayer queues a stop that quits the thread, and the next
 * start builds a new one. Playback positions are saved through PositionStore on pause, seek,
 * progress reports and stop.
 */
package com.mibelor.player

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.k
import com.google.android.exoplayer2.u
import java.util.concurrent.atomic.AtomicBoolean

class ExoVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), PlayerControl, Player.d, AnalyticsListener {
    companion object {
        private const val TAG = "ExoVideoPlayer"

        // messages handled on the player thread
        private const val HANDLE_INIT = 0
        /**
         * Message codes are queued in call order, so HANDLE_INIT sent before HANDLE_START
         * guarantees the player exists when start runs.
         */
        private const val HANDLE_START = 1
        private const val HANDLE_PAUSE = 2
        private const val HANDLE_STOP = 3
        private const val HANDLE_SET_VOLUME = 4
        private const val HANDLE_SEEK_TO = 5
        private const val HANDLE_SEEK_TO_FRACTION = 6
        private const val HANDLE_SET_SPEED = 7
        private const val HANDLE_REFRESH_PROGRESS = 8

        // play states
        private const val STATE_ERROR = -1
        /**
         * stateCode values are compared by the is* queries and passed to controller.setPlayState.
         */
        private const val STATE_IDLE = 0
        private const val STATE_PREPARING = 1
        private const val STATE_PREPARED = 2
        private const val STATE_PLAYING = 3
        private const val STATE_PAUSED = 4
        private const val STATE_BUFFERING_PLAYING = 5
        private const val STATE_BUFFERING_PAUSED = 6
        private const val STATE_COMPLETED = 7

        // screen modes
        private const val MODE_NORMAL = 10
        /**
         * Screen mode values are also handed to controller.onPlayModeChanged, so both sides share
         * this numbering.
         */
        private const val MODE_FULL_SCREEN = 11
        private const val MODE_TINY_WINDOW = 12

        fun isOnMainThread() = Looper.myLooper() == Looper.getMainLooper()
    }

    /**
     * Transform of videoView saved by enterFullScreen and restored by exitFullScreen; scale
     * defaults to 1 so restoring before any save leaves the view unscaled.
     */
    private var savedTranslationY: Float = 0f
    private var savedScaleY: Float = 1f
    private var savedScaleX: Float = 1f
    /**
     * Black frame that holds videoView and the controller, so full screen moves both at once by
     * re-parenting this one view.
     */
    private var container: FrameLayout? = null
    @JvmField
    var sizeListener: VideoSizeListener? = null
    @JvmField
    var eventListener: PlayerEventListener? = null
    @JvmField
    var landscape = true

    var videoView: VideoTextureView? = null
        private set

    /**
     * Replacing the controller detaches the old one, resets the new one and points it back at this
     * player; it is added after videoView, so it sits above the video.
     */
    var controller: NiceVideoPlayerController? = null
        set(controller) {
            field?.let {
                container?.removeView(it)
            }
            controller?.let {
                it.reset()
                it.playerControl = this
                container?.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
            field = controller
        }

    private var playerHandler: Handler? = null

    /**
     * Set by stopPlayer before queuing HANDLE_STOP and cleared by that handler once the looper has
     * quit; initMediaPlayer waits on it.
     */
    private val releasing = AtomicBoolean(false)

    // state
    private val playersHolder = HashMap<Thread, k?>(4)

    /**
     * Written on both the main and player threads, hence volatile.
     */
    @Volatile
    private var stateCode: Int = STATE_IDLE
    private var screenMode: Int = MODE_NORMAL
    @Volatile
    private var positionMs: Long = 0

    private var url: String? = null
    private var headers: Map<String, String>? = null

    private var decodedFrameCount = 0
    private var volume: Int = 0
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0

    /**
     * Last playWhenReady and playbackState reported by the player, kept so repeated identical
     * reports are ignored.
     */
    private var playbackState: Int = 0

    private var playWhenReady: Boolean = false
    /**
     * Set true by HANDLE_START so the first ready state after a start reports PREPARED once before
     * PLAYING or PAUSED.
     */
    private var needsStartup: Boolean = true
    private var buffering: Boolean = false
    /**
     * Read only when a player is created, so changing it takes effect on the next start.
     */
    var looping: Boolean = false


    /**
     * Fills this view with the container; the video and controller views go inside it rather than
     * directly into this layout.
     */
    init {
        val holder = FrameLayout(context)
        holder.setBackgroundColor(Color.BLACK)
        container = holder
        addView(holder, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Only stored; the URL is used when the next HANDLE_INIT creates a player.
     */
    override fun setDataSource(url: String?, headers: MutableMap<String, String>?) {
        this.url = url
        this.headers = headers
    }

    /**
     * Creates and starts a new player thread only when none is active, which is the case on first
     * use and after every stopPlayer.
     */
    override fun start() {
        Log.e(TAG, "start: $positionMs $stateCode")

        if (playerHandler == null) {
            playerHandler = PlayerMessageHandler(
                HandlerThread("ExoVideoPlayer").run {
                    start()
                    looper
                }
            )
        }

        attachVideoView()
        attachViewToContainer()

        playerHandler?.run {
            sendEmptyMessage(HANDLE_INIT)
            sendEmptyMessage(HANDLE_START)
        }
    }


    /**
     * Keeps one VideoTextureView for the view's lifetime but rebinds it to the current handler,
     * which changes after each stop and start.
     */
    private fun attachVideoView() {
        if (videoView == null) {
            videoView = VideoTextureView(context)
        }

        videoView?.setMediaHandler(playerHandler)
    }

    /**
     * Index 0 keeps the video under the controller; the view is removed first because it may still
     * have been detached elsewhere or be in the container already.
     */
    private fun attachViewToContainer() {
        if (videoView?.parent == container && container != null) return

        container?.run {
            removeView(videoView)
            addView(videoView, 0, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        }
    }

    /**
     * Runs on the player thread from HANDLE_INIT; creates a player only when this thread has none,
     * so a repeated start on the same thread reuses it.
     */
    private fun initMediaPlayer() {
        // busy-wait until the previous release has finished
        while (releasing.get()) { }
        // After stopPlayer has cleared playerHandler, this check fails and no player is built for
        // a stale thread.
        if (!isOnWrongThread()) {
            getPlayer() ?: run {
                playersHolder[Thread.currentThread()] =
                    k.b(context.applicationContext).a().apply {
                        // The casts choose which overload of a receives this view, once as
                        // Player.d and once as AnalyticsListener.
                        a(this@ExoVideoPlayer as Player.d)
                        a(this@ExoVideoPlayer as AnalyticsListener)
                        a(false)
                        a(videoView as TextureView?)

                        if (looping) {
                            a(2)
                        }
                        // With no URL set, the player is created without the two URL-dependent
                        // calls.
                        url?.let {
                            a(u.a(it))
                            o()
                        }
                    }
            }
        } else {
            Log.e(TAG, "initMediaPlayer: released.")
        }

    }

    /**
     * True when no handler exists or the caller is not its thread; callbacks use this to ignore
     * events from a player thread that has been stopped.
     */
    private fun isOnWrongThread() = playerHandler?.looper?.thread != Thread.currentThread()

    /**
     * Returns null on any thread except the one that created the player, including the main
     * thread.
     */
    private fun getPlayer() = playersHolder[Thread.currentThread()]

    override fun restart() {
        Log.e(TAG, "restart: $stateCode")
        start()
    }

    /**
     * stateCode changes to PAUSED right away on the calling thread, while the player-side work
     * runs later on the player thread.
     */
    override fun pause() {
        // 更改播放状态
        playerHandler?.sendEmptyMessage(HANDLE_PAUSE)
        stateCode = STATE_PAUSED

        controller?.setPlayState(stateCode)
        eventListener?.onPaused()

    }

    /**
     * Negative times are dropped; the Long is boxed into message.obj and cast back in
     * HANDLE_SEEK_TO.
     */
    override fun seekTo(time: Long) {
        if (time >= 0) {
            playerHandler?.run {
                val message = Message.obtain()
                message.what = HANDLE_SEEK_TO
                message.obj = time
                sendMessage(message)
            }
        }
    }

    /**
     * A fraction such as 0.25 is resolved on the player thread against the player's length;
     * negative values are dropped.
     */
    override fun seekToFraction(progress: Float) {
        if (progress >= 0) {
            playerHandler?.run {
                val message = Message.obtain()
                message.what = HANDLE_SEEK_TO_FRACTION
                message.obj = progress
                sendMessage(message)
            }
        }
    }

    /**
     * Stores the level, applies it on the player thread, and notifies the controller on the main
     * thread, posting there when called from the player thread as HANDLE_START does.
     */
    override fun setVolume(volume: Int) {
        this.volume = volume
        playerHandler?.sendEmptyMessage(HANDLE_SET_VOLUME)
        if (Companion.isOnMainThread()) {
            controller?.onVolumeChanged(volume)
        } else {
            mainHandler.post {
                controller?.onVolumeChanged(volume)
            }
        }
    }

    /**
     * Maps 0..100 to 0..1 with clamping: 50 gives 0.5, -5 gives 0 and 150 gives 1.
     */
    private fun applyVolume() {
        val max = getMaxVolume()
        getPlayer()?.let {
            it.b(if (volume <= 0) 0f else if (volume >= max) 1f else 1f * volume / max)
        }
    }

    override fun getMaxVolume(): Int {
        return 100
    }

    override fun setSpeed(speed: Float) {
        playerHandler?.run {
            val message = Message.obtain()
            message.what = HANDLE_SET_SPEED
            message.obj = speed
            sendMessage(message)
        }
    }

    fun getTcpSpeed(): Long {
        return 0
    }

    override fun isIdle() = stateCode == STATE_IDLE
    override fun isPreparing() = stateCode == STATE_PREPARING
    override fun isPrepared() = stateCode == STATE_PREPARED
    override fun isBufferingPlaying() = stateCode == STATE_BUFFERING_PLAYING
    override fun isBufferingPaused() = stateCode == STATE_BUFFERING_PAUSED
    override fun isPlaying() = stateCode == STATE_PLAYING
    override fun isPaused() = stateCode == STATE_PAUSED
    override fun isError() = stateCode == STATE_ERROR
    override fun isCompleted() = stateCode == STATE_COMPLETED
    override fun isFullScreen() = screenMode == MODE_FULL_SCREEN
    override fun isTinyScreen() = screenMode == MODE_TINY_WINDOW
    override fun isNormalScreen() = screenMode == MODE_NORMAL

    /**
     * This player has no tiny window, so there is nothing to leave.
     */
    override fun exitTinyScreen() = false

    override fun getVolume(): Int {
        return volume
    }

    fun isPlayingOnTv(): Boolean {
        return false
    }

    /**
     * Progress is read on the player thread, because only there does getPlayer return a player.
     */
    override fun refreshProgress() {
        playerHandler?.sendEmptyMessage(HANDLE_REFRESH_PROGRESS)
    }

    /**
     * Skips reporting while the length is 0 or unknown, which includes having no player on this
     * thread.
     */
    private fun reportProgress() {

        val duration = getDuration()
        if (duration <= 0) return

        val position = getCurrentPosition()
        val bufferedPercentage = getBufferPercentage()

        // 获取视频当前播放的位置，并记录，以便下次播放的时候继续播放
        if (Companion.isOnMainThread()) {
            controller?.setProgress(
                bufferedPercentage,
                position,
                duration
            )
        } else {
            mainHandler.post {
                controller?.setProgress(
                    bufferedPercentage,
                    position,
                    duration
                )
            }
        }

        // Runs on the player thread, so position is the live value and is saved for the next start
        // of the same URL.
        PositionStore.savePlayPosition(context, url, position)
    }

    override fun getDuration(): Long = getPlayer()?.w() ?: 0L

    fun getCurrentPosition(): Long = getPlayer()?.x() ?: 0L

    fun getBufferPercentage(): Int = getPlayer()?.g() ?: 0

    /**
     * Moves the container from this view into the activity's content view, full size, and resets
     * the video transform so it is not scaled there.
     */
    override fun enterFullScreen() {
        if (screenMode == MODE_FULL_SCREEN) return

        // 隐藏ActionBar、状态栏，并切换屏幕方向
        val contentView = rootView.findViewById<View>(android.R.id.content)
        if (contentView !is ViewGroup) {
            return
        }
        PlayerController.hideActionBar(context)
        if(landscape) {
            PlayerController.setLandscape(context)
        } else {
            PlayerController.setPortrait(context)
        }

        // A tiny window would already have the container in the content view, so it is removed
        // from there instead of from this view.
        if (isTinyScreen()) {
            contentView.removeView(container)
        } else {
            removeView(container)
        }

        videoView?.let {
            savedScaleX = it.scaleX
            savedScaleY = it.scaleY
            savedTranslationY = it.translationY

            it.scaleX = 1f
            it.scaleY = 1f
            it.translationY = 0f
        }

        contentView.addView(container, ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        screenMode = MODE_FULL_SCREEN
        controller?.let {
            it.onPlayModeChanged(MODE_FULL_SCREEN)
            it.setupOrientation(landscape)
        }
    }

    /**
     * Returns true when full screen was handled, including when the controller reports it is still
     * full screen, and false when not in full screen or the content view is unusable.
     */
    override fun exitFullScreen(): Boolean {
        if (screenMode == MODE_FULL_SCREEN) {
            if (controller?.isFullScreen() == true) {
                return true
            }
            // 显示ActionBar、状态栏，并竖屏
            val contentView = rootView.findViewById<View>(android.R.id.content)
            if (contentView !is ViewGroup) {
                return false
            }
            PlayerController.showActionBar(context)
            PlayerController.setPortrait(context)

            contentView.removeView(container)

            // Restores the transform saved by enterFullScreen before the container returns to this
            // view.
            videoView?.scaleX = savedScaleX
            videoView?.scaleY = savedScaleY
            videoView?.translationY = savedTranslationY
            addView(container, ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            screenMode = MODE_NORMAL

            controller?.onPlayModeChanged(MODE_NORMAL)
            return true
        }
        return false
    }

    /**
     * Drops pending main-thread posts first, so callbacks from the old player do not update the
     * controller after it is reset.
     */
    override fun release() {
        Log.e(TAG, "release: $stateCode")
        // 释放播放器
        mainHandler.removeCallbacksAndMessages(null)
        stopPlayer()
        controller?.reset()
    }

    /**
     * Does nothing to the thread when none is running, and then leaves releasing untouched.
     */
    fun stopPlayer() {
        // 移除当前内核的View
        playerHandler?.run {
            releasing.set(true)
            sendEmptyMessage(HANDLE_STOP)
        }
        container?.removeView(videoView)

        // Clearing the handler makes isOnWrongThread true for the old thread, so its late
        // callbacks are ignored while HANDLE_STOP is still queued.
        playerHandler = null
    }

    override fun getUrl() = url

    /**
     * Reports only a state change, reusing the last stored playWhenReady with the new state.
     */
    override fun a(i: Int) {
        a(playWhenReady, i)
    }

    /**
     * Example: READY reported twice with the same flag triggers handlePlayerState once; a change
     * in either value triggers it again.
     */
    override fun a(playWhenReady: Boolean, playbackState: Int) {
        Log.e(TAG, "onPlayerStateChanged: playWhenReady = $playWhenReady, playbackState = $playbackState")
        if (!isOnWrongThread()) {
            if (this.playWhenReady != playWhenReady || this.playbackState != playbackState) {
                this.playWhenReady = playWhenReady
                this.playbackState = playbackState

                if (Companion.isOnMainThread()) {
                    handlePlayerState(playWhenReady, playbackState)
                } else {
                    mainHandler.post {
                        handlePlayerState(playWhenReady, playbackState)
                    }
                }
            }
        } else {
            Log.e(TAG, "onPlayWhenReadyChanged: released.")
        }
    }

    /**
     * Runs on the main thread and maps player states onto stateCode: buffering keeps the paused or
     * playing flavour it came from, and ready becomes PLAYING or PAUSED from playWhenReady.
     */
    private fun handlePlayerState(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                this.buffering = true
                stateCode = if (stateCode == STATE_PAUSED
                    || stateCode == STATE_BUFFERING_PAUSED
                ) {
                    STATE_BUFFERING_PAUSED
                } else {
                    STATE_BUFFERING_PLAYING
                }
                controller?.setPlayState(stateCode)
            }
            Player.STATE_READY -> {
                this.buffering = false
                // The first ready state after HANDLE_START reports PREPARED and onPreparedStart,
                // then falls through to PLAYING or PAUSED in the same call.
                if (this.needsStartup) {
                    onPreparedStart()
                    this.needsStartup = false
                }

                if (playWhenReady) {
                    // Reaching playback clears the retry count, so a later error gets two fresh
                    // retries.
                    mRetryCount = 0
                    stateCode = STATE_PLAYING
                    controller?.setPlayState(stateCode)
                    eventListener?.onPlaying()
                } else {
                    stateCode = STATE_PAUSED
                    controller?.setPlayState(stateCode)
                    eventListener?.onPaused()
                }
            }
            Player.STATE_ENDED -> {
                this.buffering = false
                onCompletedState()
            }
            // The idle case only shows preparing on the controller and leaves stateCode unchanged.
            Player.STATE_IDLE -> {
                if (playWhenReady) {
                    controller?.setPlayState(STATE_PREPARING)
                }
            }
            else -> {

            }
        }
    }

    private fun onPreparedStart() {
        stateCode = STATE_PREPARED
        controller?.setPlayState(stateCode)
        eventListener?.onPreparedStart()
    }


    private fun onCompletedState() {
        stateCode = STATE_COMPLETED
        controller?.setPlayState(stateCode)
        eventListener?.onCompleted()
        // Screen keep-on is cleared only here, on completion.
        container?.keepScreenOn = false
    }


    /**
     * Counts restarts made after errors; reset when playback reaches PLAYING.
     */
    private var mRetryCount = 0
    override fun a(error: PlaybackException) {
        Log.e(TAG, "onPlayerError: $error")
        if (isOnWrongThread()) {
            Log.e(TAG, "onPlayerError: released.")
            return
        }
        // 播放出错时进行重试，最多两次
        if (mRetryCount < 2) {
            mRetryCount++

            if (Companion.isOnMainThread()) {
                release()
                restart()
            } else {
                mainHandler.post {
                    release()
                    restart()
                }
            }
        } else {
            stateCode = STATE_ERROR
            if (Companion.isOnMainThread()) {
                controller?.setPlayState(stateCode)
                eventListener?.onError()
            } else {
                mainHandler.post {
                    controller?.setPlayState(stateCode)
                    eventListener?.onError()
                }
            }
        }
    }

    override fun a(
        oldPosition: Player.e,
        newPosition: Player.e,
        discontinuityReason: Int
    ) {
        Log.e(TAG, "onPositionDiscontinuity: $discontinuityReason")
    }

    /**
     * Only resets decodedFrameCount; the counters argument is not read.
     */
    override fun a(
        eventTime: AnalyticsListener.a,
        videoDecoderCounters: com.google.android.exoplayer2.decoder.e
    ) {
        decodedFrameCount = 0
    }

    override fun a(eventTime: AnalyticsListener.a, videoSize: com.google.android.exoplayer2.video.l) {
        // Width is b multiplied by e and truncated, height is c; for example b 1280 and e 1.5 give
        // 1920.
        videoWidth = (videoSize.b * videoSize.e).toInt()
        videoHeight = videoSize.c

        if (Companion.isOnMainThread()) {
            videoView?.setVideoSize(videoWidth, videoHeight)
            sizeListener?.onVideoSizeChanged(videoWidth, videoHeight)
        } else {
            mainHandler.post {
                videoView?.setVideoSize(videoWidth, videoHeight)
                sizeListener?.onVideoSizeChanged(videoWidth, videoHeight)
            }
        }
    }


    /**
     * Runs every command on the player thread, where getPlayer returns that thread's player;
     * commands received before HANDLE_INIT has made one are skipped by the null checks.
     */
    inner class PlayerMessageHandler(
        looper: Looper
    ) : android.os.Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                HANDLE_INIT -> initMediaPlayer()
                HANDLE_START -> {
                    needsStartup = true
                    // Called on the player thread, so the level is applied here too and the
                    // controller update is posted to the main thread.
                    setVolume(volume)
                    getPlayer()?.run {
                        // Passes the position PositionStore holds for the URL, so playback
                        // continues where it was last saved.
                        a(PositionStore.getPlayPosition(context, url))
                        a(true)
                    }
                }
                HANDLE_PAUSE -> {
                    getPlayer()?.run {
                        a()
                        // Saves the position only in playing, buffering or paused states, read
                        // from stateCode, which pause has already set to PAUSED.
                        if (isPlaying() || isBufferingPlaying() || isBufferingPaused() || isPaused()) {
                            PositionStore.savePlayPosition(
                                context,
                                url,
                                x()
                            )
                        }
                    }
                }
                HANDLE_STOP -> {
                    // A completed video saves 0, so the next start of that URL begins at the
                    // beginning; other states keep their saved value.
                    if (isPlaying() || isBufferingPlaying() || isBufferingPaused() || isPaused()) {
                        PositionStore.savePlayPosition(context, url, getCurrentPosition())
                    } else if (isCompleted()) {
                        PositionStore.savePlayPosition(context, url, 0)
                    }
                    getPlayer()?.t()
                    playersHolder.remove(Thread.currentThread())
                    stateCode = STATE_IDLE
                    // Pending messages are dropped and the looper quits, ending this player
                    // thread; releasing is cleared only afterwards.
                    removeCallbacksAndMessages(null)
                    looper.quit()

                    releasing.set(false)
                }
                HANDLE_SET_VOLUME -> {
                    applyVolume()
                }
                HANDLE_SEEK_TO -> {
                    getPlayer()?.run {
                        a(msg.obj as Long)
                        PositionStore.savePlayPosition(context, url, msg.obj as Long)
                    }
                }
                HANDLE_SEEK_TO_FRACTION -> {
                    getPlayer()?.run {
                        // Example: a fraction of 0.25 on a 200000 value gives 50000, which is
                        // passed on and saved as the position.
                        val position = w() * (msg.obj as Float)
                        a(position.toLong())
                        PositionStore.savePlayPosition(context, url, position.toLong())
                    }
                }
                HANDLE_SET_SPEED -> {
                    getPlayer()?.run {
                        a(msg.obj as Float)
                    }
                }
                HANDLE_REFRESH_PROGRESS -> {
                    reportProgress()
                }
            }
        }

    }

}
