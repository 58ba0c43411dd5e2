/*
 * Wraps an Android MediaPlayer in a FrameLayout that draws through a TextureView and tracks its
 * own play state and screen mode. start works only from idle and creates the player and the
 * texture view. Once the surface is available, prepare attaches listeners and the surface and,
 * unless delayStart is set, loads the URL and prepares asynchronously. MediaPlayer callbacks then
 * move the state through prepared, playing, buffering, completed or error, and every change goes
 * to the controller and the optional PlayerEventListener. release frees the player and surfaces
 * and returns to idle, while destroy first saves the position and leaves full screen or tiny
 * window.
 */
package com.galtenor.kxqp.widget.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mibelor.player.NiceTextureView;
import com.mibelor.player.NiceVideoPlayerController;
import com.mibelor.player.PlayerControl;
import com.mibelor.player.PlayerController;
import com.mibelor.player.PlayerEventListener;
import com.mibelor.player.PlayerUtils;
import com.mibelor.player.PositionStore;
import com.mibelor.player.VideoSizeListener;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap;
import com.galtenor.kxqp.gs.util.LogUtil2;

import java.io.IOException;
import java.util.Map;

/**
 * 直播及点播
 */
public class NiceVideoPlayer extends FrameLayout
        implements TextureView.SurfaceTextureListener, PlayerControl {

    private static final String TAG = "NiceVideoPlayer";

    /**
     * The controller receives these values through setPlayState, and the is* methods compare state
     * against them.
     */
    static final int STATE_ERROR = -1;
    static final int STATE_IDLE = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PREPARED = 2;
    static final int STATE_PLAYING = 3;
    static final int STATE_PAUSED = 4;
    static final int STATE_BUFFERING_PLAYING = 5;
    static final int STATE_BUFFERING_PAUSED = 6;
    static final int STATE_COMPLETED = 7;

    /**
     * Screen modes of the container, reported to the controller through onPlayModeChanged.
     */
    private static final int MODE_NORMAL = 10;
    private static final int MODE_FULL_SCREEN = 11;
    private static final int MODE_TINY_WINDOW = 12;

    /**
     * Volume is kept on a 0 to 100 scale and mapped to the 0.0 to 1.0 MediaPlayer gain in
     * setVolume.
     */
    private static final int MAX_VOLUME_DEFAULT = 100;

    private int playerType = 222;
    public String url;
    private Map<String, String> headers;

    protected AudioManager audioManager;
    protected MediaPlayer mediaPlayer;
    protected NiceVideoPlayerController controller;

    public int state = STATE_IDLE;
    private int mode = MODE_NORMAL;
    private int volume;

    private final Context context;
    /**
     * container holds the texture view and the controller. It is the part moved into the activity
     * content for full screen, while this view stays where it is.
     */
    private FrameLayout container;
    private NiceTextureView textureView;
    /**
     * The first SurfaceTexture is kept so it can be attached again when the texture view comes
     * back; release clears it.
     */
    protected SurfaceTexture surfaceTexture;
    protected Surface surface;

    /**
     * 准备完成后是否恢复上次保存的播放进度
     */
    private boolean seekOnStart = true;
    /**
     * 延迟开始
     */
    public volatile boolean delayStart = false;
    /**
     * When nonzero, it is applied in onPrepared after the stored position, so it wins over it.
     */
    private long savedPosition;

    private StoreLayoutMap.AppModel appModel;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    private void initView() {
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(container, params);
    }

    /**
     * 设置视频地址
     *
     * @param url 视频地址
     */
    @Override
    public void setDataSource(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * 设置控制器，配置一些控制视图的显示和行为。
     */
    public void setController(NiceVideoPlayerController controller) {
        // The old controller view is removed first, so only one controller sits in the container.
        // The new one is reset, given this player as its playerControl and added above the texture
        // view.
        container.removeView(this.controller);
        this.controller = controller;
        controller.reset();
        this.controller.playerControl = this;
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(this.controller, params);
    }

    public NiceVideoPlayerController getController() {
        return controller;
    }

    @Override
    public void setBackgroundResource(int resId) {
        // The background goes to the inner container, black by default, which covers this whole
        // view.
        if (container != null) {
            container.setBackgroundResource(resId);
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // Touch listeners go to the controller overlay above the video, and the call is dropped
        // when no controller is set.
        if (controller != null) {
            controller.setOnTouchListener(onTouchListener);
        }
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /**
     * 设置准备完成后是否恢复上次保存的播放进度
     *
     * @param seekOnStart
     */
    public void setSeekOnStart(boolean seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    /**
     * Same as setSeekOnStart: whether playback resumes from the saved position once prepared.
     */
    public void continueFromLastPosition(boolean continueFromLastPosition) {
        setSeekOnStart(continueFromLastPosition);
    }

    /**
     * Starts playback, from the saved position or from the beginning.
     */
    public void startPlay(boolean continueFromLastPosition) {
        setSeekOnStart(continueFromLastPosition);
        start();
    }

    @Override
    public void setSpeed(float speed) {
        Log.d(TAG, "暂不支持设置播放速度");
    }

    /**
     * 开始播放
     */
    @Override
    public void start() {
        // In any state but idle the call is only logged. After completion or error, restart is the
        // way back.
        if (state == STATE_IDLE) {
            // Only a controller whose getStore is true registers this player with
            // ScrollVideoManager, with GameVideoController in the secondary slot and any other
            // controller in the primary.
            if (controller.getStore()) {
                if (controller instanceof GameVideoController) {
                    ScrollVideoManager.getInstance().setSecondaryPlayer(this);
                } else {
                    ScrollVideoManager.getInstance().setPrimaryPlayer(this);
                }
            }
            requestAudioFocusIfNeeded();
            // The MediaPlayer and texture view are created once and reused. Adding the texture
            // view leads to onSurfaceTextureAvailable, which calls prepare while no surface
            // texture is kept.
            createMediaPlayer();
            createTextureView();
            addTextureView();
            // With delayStart the URL is loaded here, possibly before prepare has attached the
            // surface. If that fails the state becomes error, and prepare then returns early.
            if (delayStart) {
                //延迟开始 主动调用后直接使用准备好的view
                prepareDataSource();
            }
        } else {
            LogUtil2.d("NiceVideoPlayer只有在mCurrentState == STATE_IDLE时才能调用start方法.");
        }
    }

    public void setDelayStart(boolean was) {
        this.delayStart = was;
    }

    /**
     * 重新开始播放
     */
    @Override
    public void restart() {
        // Paused resumes to playing and buffering-paused resumes to buffering-playing.
        if (state == STATE_PAUSED) {
            mediaPlayer.start();
            state = STATE_PLAYING;
            controller.setPlayState(state);
            if (playStateCallback != null) {
                playStateCallback.onPlaying();
            }
            LogUtil2.d("STATE_PLAYING");
        } else if (state == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            state = STATE_BUFFERING_PLAYING;
            controller.setPlayState(state);
            if (playStateCallback != null) {
                playStateCallback.onPlaying();
            }
            LogUtil2.d("STATE_BUFFERING_PLAYING");
        } else if (state == STATE_COMPLETED
                || state == STATE_ERROR) {
            // After completion or error the player is reset and prepared again on the existing
            // surface. Setting idle first stops prepare's delayStart error check from ending it.
            mediaPlayer.reset();
            state = STATE_IDLE;
            prepare();
            if (delayStart) {
                prepareDataSource();
            }
            if (playStateCallback != null) {
                playStateCallback.onPlaying();
            }
        } else {
            LogUtil2.d("NiceVideoPlayer在mCurrentState == " + state + "时不能调用restart()方法.");
        }
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        // The reverse of restart: playing pauses to paused and buffering-playing to
        // buffering-paused. Preparing or prepared only logs, and other states are ignored.
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
            controller.setPlayState(state);
            if (playStateCallback != null) {
                playStateCallback.onPaused();
            }
            LogUtil2.d("STATE_PAUSED");
        } else if (state == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            state = STATE_BUFFERING_PAUSED;
            controller.setPlayState(state);
            if (playStateCallback != null) {
                playStateCallback.onPaused();
            }
            LogUtil2.d("STATE_BUFFERING_PAUSED");
        } else if (state == STATE_PREPARING
                || state == STATE_PREPARED) {
            Log.e(TAG, "not pause: " + state);
        }
    }

    /**
     * 跳转到指定位置播放
     *
     * @param time 单位毫秒
     */
    @Override
    public void seekTo(long time) {
        // Negative times are ignored, and the long is narrowed to the int milliseconds
        // MediaPlayer.seekTo takes.
        if (mediaPlayer != null && time >= 0) {
            mediaPlayer.seekTo((int) time);
        }
    }

    @Override
    public void seekToFraction(float progress) {
        if (mediaPlayer != null && progress >= 0) {
            // The target is duration times fraction, so a 60000 ms video at 0.25 seeks to 15000
            // ms. Negative fractions are rejected.
            mediaPlayer.seekTo(((int) (mediaPlayer.getDuration() * progress)));
        }
    }

    @Override
    public int getMaxVolume() {
        return MAX_VOLUME_DEFAULT;
    }

    @Override
    public void setVolume(int volume) {
        // The raw value is stored before clamping, so getVolume returns it exactly as given.
        this.volume = volume;
        if (mediaPlayer != null) {
            // Gain is volume over 100, so 40 gives 0.4f, -5 gives 0 and 150 gives 1.
            float volumeFloat = 1;
            if (volume < 0) {
                volumeFloat = 0;
            } else if (volume > getMaxVolume()) {
                volumeFloat = 1;
            } else {
                volumeFloat = volume * 1f / getMaxVolume();
            }
            mediaPlayer.setVolume(volumeFloat, volumeFloat);
        }
        if (controller != null) {
            // The controller is told the new volume through onNetworkChanged, which
            // AdVideoController uses to mark the mute state.
            controller.onNetworkChanged(volume);
        }

        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }

        // A volume above 0 requests music-stream focus, and 0 or less gives it up.
        if (volume > 0) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            audioManager.abandonAudioFocus(null);
        }
    }

    /**
     * 是否处于待播放状态
     */
    @Override
    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    /**
     * 是否处于准备中状态
     */
    @Override
    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    /**
     * 是否处于准备就绪状态
     */
    @Override
    public boolean isPrepared() {
        return state == STATE_PREPARED;
    }

    /**
     * 是否处于缓冲状态
     */
    @Override
    public boolean isBufferingPlaying() {
        return state == STATE_BUFFERING_PLAYING;
    }

    /**
     * 是否处于缓冲暂停状态
     */
    @Override
    public boolean isBufferingPaused() {
        return state == STATE_BUFFERING_PAUSED;
    }

    /**
     * 是否处于正在播放状态
     */
    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /**
     * 是否处于暂停状态
     */
    @Override
    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    /**
     * 是否处于错误状态
     */
    @Override
    public boolean isError() {
        return state == STATE_ERROR;
    }

    /**
     * 是否处于播放完成状态
     */
    @Override
    public boolean isCompleted() {
        return state == STATE_COMPLETED;
    }

    /**
     * 是否处于全屏状态
     */
    @Override
    public boolean isFullScreen() {
        return mode == MODE_FULL_SCREEN;
    }

    /**
     * 是否处于小窗口状态
     */
    @Override
    public boolean isTinyScreen() {
        return mode == MODE_TINY_WINDOW;
    }

    /**
     * 是否处于正常状态
     */
    @Override
    public boolean isNormalScreen() {
        return mode == MODE_NORMAL;
    }

    @Override
    public int getVolume() {
        return volume;
    }

    /**
     * 是否处于播放状态
     */
    public boolean isInPlaybackState() {
        // True from rendering start until completion; idle, preparing, prepared, completed and
        // error are all excluded.
        return (isPlaying()
                || isBufferingPlaying()
                || isPaused()
                || isBufferingPaused());
    }

    @Override
    public void refreshProgress() {
        if (controller == null) return;
        long duration = 0;
        if (isInPlaybackState()) {
            duration = getDuration();
        }
        // No progress is pushed outside playback or while the duration is unknown (0 or less).
        if (duration <= 0) return;
        controller.setProgress(getBufferPercentage(), getCurrentPosition(), duration);
    }

    @Override
    public long getDuration() {
        // Both return 0 before a MediaPlayer exists or after release.
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    /**
     * 请求音频焦点
     */
    private void requestAudioFocusIfNeeded() {
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // Focus is requested only when the volume is above 0, so a muted start does not take audio
        // focus.
        if (getVolume() > 0) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * 创建MediaPlayer
     */
    private void createMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * 创建TextureView
     */
    private void createTextureView() {
        if (textureView == null) {
            textureView = new NiceTextureView(context);
            textureView.setSurfaceTextureListener(this);
        }
    }

    public View getVideoView() {
        return textureView;
    }

    /**
     * 将TextureView添加到当前容器中
     */
    private void addTextureView() {
        // Removing the view first lets start run again after release without adding it twice.
        // Index 0 keeps the controller drawn on top.
        container.removeView(textureView);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        container.addView(textureView, 0, params);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The first texture is kept and starts prepare. Later callbacks, after the view is
        // attached again, put the kept texture back so the existing Surface stays valid.
        if (this.surfaceTexture == null) {
            this.surfaceTexture = surfaceTexture;
            prepare();
        } else {
            textureView.setSurfaceTexture(this.surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * 开始准备播放（直接播放）
     */
    protected void prepare() {
        // Under delayStart, a failed prepareDataSource has already set error, and returning here
        // keeps it from being overwritten by preparing.
        if (delayStart && state == STATE_ERROR) return;
        container.setKeepScreenOn(true);
        // With delayStart, prepare() only attaches the surface and listeners. The prepared
        // listener, data source and prepareAsync come from prepareDataSource(), yet the state
        // still moves to PREPARING here unless loading the data source already failed.
        if (!delayStart) {
            mediaPlayer.setOnPreparedListener(preparedListener);
        }
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        try {
            if (surface == null) {
                // The Surface is built once from the kept texture and reused on restart; release
                // clears both.
                surface = new Surface(surfaceTexture);
            }
            mediaPlayer.setSurface(surface);
            if (!delayStart) {
                mediaPlayer.setDataSource(context.getApplicationContext(), Uri.parse(url), headers);
                mediaPlayer.prepareAsync();
            }
            state = STATE_PREPARING;
            controller.setPlayState(state);
            if (playStateCallback != null) {
                // Listeners get onPlaying already at preparing, and again at prepared and at
                // rendering start.
                playStateCallback.onPlaying();
            }
            LogUtil2.d("STATE_PREPARING");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.e("打开播放器发生错误", e.getMessage());
            onOpenFailed();
        }
    }

    /**
     * Shared error path for prepare and prepareDataSource. It also clears keep-screen-on, which
     * prepare had set.
     */
    private void onOpenFailed() {
        state = STATE_ERROR;
        controller.setPlayState(state);
        if (playStateCallback != null) {
            playStateCallback.onError();
        }
        container.setKeepScreenOn(false);
    }

    /**
     * 开始准备播放（延迟播放准备数据）
     */
    private void prepareDataSource() {
        // Sets the prepared listener that prepare skips under delayStart, then loads and prepares
        // asynchronously. Only IOException is caught here.
        mediaPlayer.setOnPreparedListener(preparedListener);
        try {
            mediaPlayer.setDataSource(context.getApplicationContext(), Uri.parse(url), headers);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            onOpenFailed();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false while a texture is kept tells TextureView not to release it, so it can
        // be attached again. After release the field is null and true is returned.
        return this.surfaceTexture == null;
    }

    /**
     * 准备完成时触发
     */
    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Prepared is reached here, but playing comes only with the rendering-start info
            // event.
            state = STATE_PREPARED;
            controller.setPlayState(state);
            if (playStateCallback != null) {
                playStateCallback.onPlaying();
            }
            LogUtil2.d("onPrepared ——> STATE_PREPARED");
            // Under delayStart the prepared player is left unstarted, and the seeks below still
            // apply.
            if(!delayStart) {
                mediaPlayer.start();
            }
            if (seekOnStart) {
                //恢复进度
                mediaPlayer.seekTo((int) PositionStore.getPlayPosition(context, url));
            }
            if (savedPosition != 0) {
                mediaPlayer.seekTo((int) savedPosition);
            }
        }
    };

    /**
     * 视频大小发生变化时触发
     */
    private final MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
            // The video size goes to the texture view and then to the optional size callback.
            textureView.setVideoSize(width, height);
            if (videoSizeCallback != null) {
                videoSizeCallback.onVideoSizeChanged(width, height);
            }
            LogUtil2.d("onVideoSizeChanged ——> width：" + width + "， height：" + height);
        }
    };

    /**
     * 播放完成时触发
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            state = STATE_COMPLETED;
            controller.setPlayState(state);
            if (playStateCallback != null) {
                playStateCallback.onCompleted();
            }
            LogUtil2.d("onCompletion ——> STATE_COMPLETED");

            // 清除屏幕常亮
            container.setKeepScreenOn(false);
        }
    };

    /**
     * 缓冲更新时触发
     */
    private int bufferPercentage;
    private final MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            bufferPercentage = percent;
        }
    };

    /**
     * 播放出错时触发
     */
    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // The pair what -38 with extra 0 is only logged, and every other pair moves to error.
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener.
            Log.e(TAG, "onError: " + what + "-" + extra);
            // what == -38 且 extra == 0 时忽略
            if (what != -38 || extra != 0) {
                state = STATE_ERROR;
                controller.setPlayState(state);
                if (playStateCallback != null) {
                    playStateCallback.onError();
                }
                LogUtil2.d("onError ——> STATE_ERROR ———— what：" + what + ", extra: " + extra);
            }
            return true;
        }
    };

    /**
     * 装载状态发生变化时触发
     */
    private final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            // The first rendered frame is what moves the state to playing.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                //视频开始渲染
                state = STATE_PLAYING;
                controller.setPlayState(state);
                if (playStateCallback != null) {
                    playStateCallback.onPlaying();
                }
                LogUtil2.d("onInfo ——> MEDIA_INFO_VIDEO_RENDERING_START：STATE_PLAYING");
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                //视频开始缓冲
                if (state == STATE_PAUSED || state == STATE_BUFFERING_PAUSED) {
                    // A player paused before buffering stays paused, and any other state becomes
                    // buffering-playing below.
                    state = STATE_BUFFERING_PAUSED;
                    LogUtil2.d("onInfo ——> MEDIA_INFO_BUFFERING_START：STATE_BUFFERING_PAUSED");
                } else {
                    state = STATE_BUFFERING_PLAYING;
                    LogUtil2.d("onInfo ——> MEDIA_INFO_BUFFERING_START：STATE_BUFFERING_PLAYING");
                }
                controller.setPlayState(state);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                //视频缓冲结束
                if (state == STATE_BUFFERING_PLAYING) {
                    // Buffering end restores the matching state. The second check cannot also
                    // match, because this branch sets playing.
                    state = STATE_PLAYING;
                    controller.setPlayState(state);
                    LogUtil2.d("onInfo ——> MEDIA_INFO_BUFFERING_END： STATE_PLAYING");
                }
                if (state == STATE_BUFFERING_PAUSED) {
                    state = STATE_PAUSED;
                    controller.setPlayState(state);
                    if (playStateCallback != null) {
                        playStateCallback.onPaused();
                    }
                    LogUtil2.d("onInfo ——> MEDIA_INFO_BUFFERING_END： STATE_PAUSED");
                }
            } else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
                //不能seekto
                LogUtil2.d("视频不能seekTo，为直播视频");
            } else {
                LogUtil2.d("onInfo ——> what：" + what);
            }
            // Every info code is reported as handled.
            return true;
        }
    };

    public boolean isDelayStart() {
        return delayStart;
    }

    /**
     * 进入全屏
     */
    @Override
    public void enterFullScreen() {
        // Repeated calls do nothing. The activity turns landscape, and the container moves from
        // this view, or from the content view in tiny window, into android.R.id.content at full
        // size.
        if (mode == MODE_FULL_SCREEN) return;

        // 隐藏ActionBar、状态栏，并横屏
        PlayerController.hideActionBar(context);
        PlayerUtils.findActivity(context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        ViewGroup contentView = (ViewGroup) PlayerUtils.findActivity(context).findViewById(android.R.id.content);
        if (mode == MODE_TINY_WINDOW) {
            contentView.removeView(container);
        } else {
            removeView(container);
        }
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.addView(container, params);

        mode = MODE_FULL_SCREEN;
        controller.onPlayModeChanged(mode);
        LogUtil2.d("MODE_FULL_SCREEN");
    }

    /**
     * 退出全屏
     */
    @Override
    public boolean exitFullScreen() {
        // Undoes enterFullScreen by going back to portrait and normal mode and putting the
        // container back into this view. Returns false when not in full screen.
        if (mode == MODE_FULL_SCREEN) {

            // 显示ActionBar、状态栏，并竖屏
            PlayerController.showActionBar(context);
            PlayerUtils.findActivity(context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            ViewGroup contentView = (ViewGroup) PlayerUtils.findActivity(context).findViewById(android.R.id.content);
            contentView.removeView(container);
            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            this.addView(container, params);

            mode = MODE_NORMAL;
            controller.onPlayModeChanged(mode);
            LogUtil2.d("MODE_NORMAL");
            return true;
        }
        return false;
    }

    /**
     * 退出小窗口播放
     */
    @Override
    public boolean exitTinyScreen() {
        // Puts the container back from the content view and returns false when not in tiny window.
        if (mode == MODE_TINY_WINDOW) {
            ViewGroup contentView = (ViewGroup) PlayerUtils.findActivity(context).findViewById(android.R.id.content);
            contentView.removeView(container);
            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            this.addView(container, params);

            mode = MODE_NORMAL;
            controller.onPlayModeChanged(mode);
            LogUtil2.d("MODE_NORMAL");
            return true;
        }
        return false;
    }

    /**
     * 释放播放器
     */
    public void release() {
        // Keeps the texture view and controller objects, so a later start builds a new MediaPlayer
        // on them. Screen mode is not changed here.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
            audioManager = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        container.removeView(textureView);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // With the field null, the next onSurfaceTextureAvailable keeps the new texture and calls
        // prepare again.
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        state = STATE_IDLE;
    }

    /**
     * 销毁播放器
     */
    public void destroy() {
        // 保存播放位置
        if (isPlaying() || isBufferingPlaying() || isBufferingPaused() || isPaused()) {
            // The position is saved for a later onPrepared with seekOnStart to resume from, and a
            // completed video saves 0 so it starts over.
            PositionStore.savePlayPosition(context, url, getCurrentPosition());
        } else if (isCompleted()) {
            PositionStore.savePlayPosition(context, url, 0);
        }

        // 全屏或小窗口状态下先退出全屏或小窗口
        if (isFullScreen()) {
            // Leaving full screen or tiny window before release puts the container back inside
            // this view.
            exitFullScreen();
        }
        if (isTinyScreen()) {
            exitTinyScreen();
        }

        // Normal mode is set even when neither exit applied.
        mode = MODE_NORMAL;

        // 释放播放器
        release();

        // 恢复控制器
        if (controller != null) {
            controller.reset();
        }
        // 已经销毁时清除
        ScrollVideoManager.getInstance().clearIfCurrent(this);
    }

    public void setAppModel(StoreLayoutMap.AppModel appModel) {
        this.appModel = appModel;
    }

    public StoreLayoutMap.AppModel getAppModel() {
        return appModel;
    }

    private VideoSizeListener videoSizeCallback;

    public void setOnVideoSizeChangedCallback(VideoSizeListener callback) {
        this.videoSizeCallback = callback;
    }

    private PlayerEventListener playStateCallback;

    public void setOnPlayStateChangedCallback(PlayerEventListener callback) {
        this.playStateCallback = callback;
    }

    /**
     * Always returns 0; no speed is measured.
     */
    public long getTcpSpeed() {
        return 0;
    }


}
