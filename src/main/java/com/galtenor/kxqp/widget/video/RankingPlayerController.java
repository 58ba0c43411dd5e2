/*
 * Drives the on-screen controls of a video player. It inflates its layout, sends every tap through
 * one onClick, and turns the player's state and mode callbacks into visibility changes of the
 * loading, error, play and bottom-bar views. Playback is commanded through the inherited
 * playerControl, and the chosen rate is kept in the inherited normalSpeed. A CountDownTimer hides
 * the bottom bar three seconds into playback, while a java.util.Timer posts a progress tick to the
 * UI thread every second. Gesture overlays for seek, volume and brightness fade in and out, a
 * panel picks one of five rates, and full-screen mode follows the system media volume through a
 * broadcast receiver.
 */
package com.galtenor.kxqp.widget.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.player.NiceVideoPlayerController;
import com.mibelor.player.PlayerListener;
import com.mibelor.player.PositionStore;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 排行榜视频播放控制器。
 */
public class RankingPlayerController extends NiceVideoPlayerController
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set once in the constructor; every resource lookup by name and the image loader go through
     * it.
     */
    private final Context context;

    private ImageView thumbImage;
    private TextView timeText;
    private ImageView fullscreenButton;
    private View bottomLayout;
    private View voiceButton;
    private TextView loadingText;
    private View loadingView;
    private View errorView;
    private View backButton;
    private View playButton;
    private ImageView centerPlayButton;
    private SeekBar progressSeekBar; //视频播放进度条。
    private View completedView; //播放完成对应的布局
    private View shareFlowText; //分享获取流量文本
    private View shareFlowIcon; //分享获取流量图标
    private View brightnessView;//亮度view
    private SeekBar brightnessSeekBar;//亮度调控SeekBar
    private View volumeView;//音量view
    private SeekBar volumeSeekBar;//音量调控SeekBar
    private View fastForwardView;//快进或后退view
    private TextView fastForwardText;//快进或后退时间text

    // 播放倍速。
    private View speedPlayingView; // 播放中显示的倍速。
    private TextView speedText; // 底部栏显示的倍速文本。
    // 倍速面板。
    private View speedPanel; // 容器。
    private View speedSelector; // 倍速选择器，显示方式根据横竖屏切换而定。
    private View speed075View; // 0.75 倍速。
    private View speed1View; // 1.0 倍速。
    private View speed125View; // 1.25 倍速。
    private View speed15View; // 1.5 倍速。
    private View speed2View; // 2.0 倍速。
    private View selectedSpeedView; // 已选的倍速。
    private boolean isLandscape; // 是否横屏。

    /**
     * Tracks whether the bottom bar is shown, so a tap on the controller can flip it;
     * setTopBottomVisible keeps it in step with the bar's visibility, and the completed state
     * forces it to true.
     */
    private boolean controlsVisible; //控制条是否显示。
    /**
     * Built lazily on the first startHideTimer and then reused; cancel only stops the countdown,
     * so the same object can be started again.
     */
    private CountDownTimer hideTimer;//隐藏控制条的倒计时
    /**
     * Shared by startProgressTimer, startSpeedUp and stopProgressTimer; it is set to null after
     * every cancel because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer updateTimer;//更新进度计时器
    private TimerTask updateTask;//更新进度任务

    /**
     * Non-null only while registered, which is how register and unregister avoid double
     * registration.
     */
    private VolumeChangeReceiver volumeReceiver;//监听媒体音量变化广播
    /**
     * Set on entering full screen from whether the player's volume is 0 at that moment.
     */
    private boolean wasMuted = false;//记录静音状态
    /**
     * Holds the overlay offset taken before entering full screen through the full-screen button,
     * so leaving through the same button can put it back.
     */
    private float savedTranslationY;//保存的子view的y轴的移动值

    /**
     * Called by onClick for taps on both the share text and the share icon; null means those taps
     * do nothing.
     */
    private OnClickListener shareClickListener;//点击了分享获取流量的监听

    private String videoSource;
    public boolean autoPlay = true; // false: postLongPressCheck leaves the player idle until the user taps play.
    public PlayerListener listener; // told when the voice button mutes or unmutes.

    /**
     * initViews must run before reset, because reset sets the state of the views that initViews
     * looks up.
     */
    public RankingPlayerController(Context context) {
        super(context);
        this.context = context;
        initViews();
        reset();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Inflating with attachToRoot true adds the layout to this controller and returns the
        // controller itself, so every findViewById below searches its own children; most IDs are
        // found by name through ResourceUtil2 rather than R.
        View view = LayoutInflater.from(context).inflate(ResourceUtil2.getLayoutId(context, "layout_ranking_video_controller"), this, true);

        backButton = view.findViewById(ResourceUtil2.getId(context, "back"));
        thumbImage = view.findViewById(ResourceUtil2.getId(context, "iv_thumb"));
        playButton = view.findViewById(ResourceUtil2.getId(context, "iv_video_play"));
        voiceButton = view.findViewById(ResourceUtil2.getId(context, "iv_voice"));
        progressSeekBar = view.findViewById(ResourceUtil2.getId(context, "seek"));
        timeText = view.findViewById(ResourceUtil2.getId(context, "tv_progress"));
        fullscreenButton = view.findViewById(ResourceUtil2.getId(context, "iv_fullscreen"));
        bottomLayout = view.findViewById(ResourceUtil2.getId(context, "ll_bottom"));
        centerPlayButton = view.findViewById(ResourceUtil2.getId(context, "iv_start"));
        completedView = view.findViewById(ResourceUtil2.getId(context, "completed"));
        shareFlowText = view.findViewById(ResourceUtil2.getId(context, "tv_share_get_flow"));
        shareFlowIcon = view.findViewById(ResourceUtil2.getId(context, "iv_share_get_flow"));

        loadingView = view.findViewById(ResourceUtil2.getId(context, "loading"));
        loadingText = view.findViewById(ResourceUtil2.getId(context, "load_text"));
        errorView = view.findViewById(ResourceUtil2.getId(context, "error"));
        brightnessView = view.findViewById(ResourceUtil2.getId(context, "v_brightness"));
        brightnessSeekBar = view.findViewById(ResourceUtil2.getId(context, "sb_brightness"));
        volumeView = view.findViewById(ResourceUtil2.getId(context, "v_volume"));
        volumeSeekBar = view.findViewById(ResourceUtil2.getId(context, "sb_volume"));
        fastForwardView = view.findViewById(ResourceUtil2.getId(context, "v_fast_forward"));
        fastForwardText = view.findViewById(ResourceUtil2.getId(context, "tv_fast_forward"));

        // 倍速相关控件。
        speedPlayingView = view.findViewById(R.id.v_speed_playing);
        speedText = view.findViewById(ResourceUtil2.getId(context, "tv_speed"));
        speedPanel = view.findViewById(ResourceUtil2.getId(context, "v_speed"));
        speedSelector = view.findViewById(ResourceUtil2.getId(context, "v_speed_selector"));
        speed075View = view.findViewById(ResourceUtil2.getId(context, "tv_speed_1"));
        speed1View = view.findViewById(ResourceUtil2.getId(context, "tv_speed_2"));
        speed125View = view.findViewById(ResourceUtil2.getId(context, "tv_speed_3"));
        speed15View = view.findViewById(ResourceUtil2.getId(context, "tv_speed_4"));
        speed2View = view.findViewById(ResourceUtil2.getId(context, "tv_speed_5"));

        // Every clickable view, including the controller itself, shares this class as its
        // listener, so onClick tells them apart by identity.
        playButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);

        errorView.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(this);
        backButton.setOnClickListener(this);

        shareFlowText.setOnClickListener(this);
        shareFlowIcon.setOnClickListener(this);

        centerPlayButton.setOnClickListener(this);

        // A tap on any area that no child consumes reaches onClick as v == this and toggles the
        // bottom bar.
        this.setOnClickListener(this);

        speedText.setOnClickListener(this);
        // The panel container catches taps outside the selector to close it, while the selector's
        // own listener keeps taps on its empty space from reaching the container.
        speedPanel.setOnClickListener(this);
        speedSelector.setOnClickListener(this);
        speed075View.setOnClickListener(this);
        speed1View.setOnClickListener(this);
        speed125View.setOnClickListener(this);
        speed15View.setOnClickListener(this);
        speed2View.setOnClickListener(this);
    }

    @Override
    public void setImage(int resId) {
        thumbImage.setImageResource(resId);
    }

    @Override
    public void setImage(String imgUrl) {
        // The same placeholder drawable serves both while loading and on failure.
        Drawable defaultVideo = ResourceUtil2.getDrawable(context, "ic_detail_temp");
        Drawable defaultError = ResourceUtil2.getDrawable(context,"ic_detail_temp");
        loadImage(imgUrl,defaultVideo, defaultError);
    }

	/**
	 * 加载图片
	 */
	public void loadImage(String url, Drawable placeholder, Drawable error) {
	    LogUtil2.d("zch_bitmap_SHOT3", "enter");
	    // A null URL or missing thumbnail view leaves the current image in place without starting
	    // a load.
	    if(thumbImage == null || url == null) return;
	    LogUtil2.d("zch_bitmap_SHOT4", "enter1");
	    if(context != null){
	        ImageLoader.with(context).load(url).placeholder(placeholder).error(error).into(thumbImage);
        }
	}

    @Override
    public void setImage(Bitmap bitmap) {
        thumbImage.setImageBitmap(bitmap);
    }

    @Override
    public void setLength(long length) {
        timeText.setText(PositionStore.formatTime(length));
    }

    @Override
    public void setTitle(String title) {
    }

    /**
     * The source is always stored, so the play button's non-null check can pass later; it is
     * forwarded to the player only when one is attached. An empty source raises a toast but is
     * still handed to setDataSource.
     */
    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
        if (playerControl != null) {
            Log.d("RankingPlayerController", "setVideoSource: " + videoSource);
            if (TextUtils.isEmpty(videoSource)) {
                Toast.makeText(context, "无效的视频地址~", Toast.LENGTH_SHORT).show();
            }
            playerControl.setDataSource(videoSource, null);
        }
    }

    /**
     * 空闲状态时开始播放。
     */
    public void postLongPressCheck() {
        // autoPlay false keeps an idle player idle; a player that is already preparing, playing or
        // paused is never restarted from here.
        if (autoPlay && playerControl != null && playerControl.isIdle()) {
            playerControl.start();
        }
    }

    /**
     * 播放中时暂停。
     */
    public void cancelLongPressCheck() {
        // Pauses only in the playing and buffering-while-playing states, so a paused, idle or
        // completed player is left as it is.
        if (playerControl != null && (playerControl.isPlaying() || playerControl.isBufferingPlaying())) {
            playerControl.pause();
        }
    }

    @Override
    public void setPlayState(int playState) {

        Log.d("RankingPlayerController", "onPlayStateChanged: " + playState);
        // The player's own current volume is written back to it on every state change, before the
        // views are updated.
        if (playerControl != null) {
            playerControl.setVolume(playerControl.getVolume());
        }

        // States follow the labels below: -1 error, 0 not started, 1 preparing, 2 prepared, 3
        // playing, 4 paused, 5 buffering while playing, 6 buffering while paused, 7 completed; any
        // other value changes no views.
        switch (playState) {
            case -1://播放错误
                centerPlayButton.setVisibility(View.GONE);
                stopProgressTimer();
                // Hiding the bar here also cancels the hide countdown, so only the error view
                // stays on screen.
                setTopBottomVisible(false);
                errorView.setVisibility(View.VISIBLE);
                break;
            case 0://播放未开始

                centerPlayButton.setVisibility(View.VISIBLE);
                break;
            case 1://播放准备中
                centerPlayButton.setVisibility(View.GONE);
                // The thumbnail is hidden once preparation begins and is only shown again by
                // reset.
                thumbImage.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadingText.setText("loading...");
                errorView.setVisibility(View.GONE);
                playButton.setActivated(false);
                break;
            case 2://播放准备就绪
                centerPlayButton.setVisibility(View.GONE);
                // Progress ticks begin once the player is prepared, before the playing state
                // arrives.
                startProgressTimer();
                break;
            case 3://正在播放
                // A rate of 0 means none has been chosen yet, because setupOrientation sets it to
                // 1 on its first call; any other value is applied again each time playback
                // (re)enters this state.
                if (normalSpeed != 0 && playerControl != null) {
                    // 重新应用已选的倍速。
                    playerControl.setSpeed(normalSpeed);
                }
                centerPlayButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                playButton.setActivated(true);
                // startSpeedUp returns at once when the progress timer from the prepared state is
                // still running, so only one timer ticks.
                startSpeedUp();
                startHideTimer();
                break;
            case 4://暂停播放
                centerPlayButton.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                playButton.setActivated(false);
                // Pausing stops both ticking and the hide countdown, so the bar stays visible
                // while paused.
                stopProgressTimer();
                cancelHideTimer();
                break;
            case 5://正在缓冲（播放中）

                centerPlayButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                playButton.setActivated(true);
                loadingText.setText("正在缓冲...");
                startHideTimer();

                break;
            case 6://正在缓冲（暂停中）

                centerPlayButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                playButton.setActivated(false);
                loadingText.setText("正在缓冲...");
                cancelHideTimer();

                break;
            case 7://播放结束
                centerPlayButton.setVisibility(View.VISIBLE);
                stopProgressTimer();
                playButton.setActivated(false);
                // On completion the bar is forced visible and the seek bar is filled to its
                // maximum, whatever the last tick reported.
                controlsVisible = true;
                bottomLayout.setVisibility(View.VISIBLE);
                progressSeekBar.setProgress(progressSeekBar.getMax());

                break;
        }
    }

    @Override
    public void onNetworkChanged(int networkType) {
        super.onNetworkChanged(networkType);
        // The voice button is drawn selected exactly when the network type is 0.
        voiceButton.setSelected(networkType == 0);
    }

    /**
     * 设置控制栏显示或隐藏
     *
     * @param visible true显示 false隐藏
     */
    private void setTopBottomVisible(boolean visible) {
        // Showing the bar starts the three-second hide countdown only while the player is neither
        // paused, buffering while paused nor completed; hiding always cancels the countdown.
        bottomLayout.setVisibility(visible ? VISIBLE : GONE);
        controlsVisible = visible;
        if (visible) {
            if (playerControl != null && !playerControl.isPaused() && !playerControl.isBufferingPaused() && !playerControl.isCompleted()) {
                startHideTimer();
            }
        } else {
            cancelHideTimer();
        }
    }

    /**
     * 取消隐藏控制条计时器
     */
    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    /**
     * 开启隐藏控制条计时器
     */
    private void startHideTimer() {
        // Cancelling first means each call restarts a full three-second countdown instead of
        // keeping an earlier deadline.
        cancelHideTimer();
        if (hideTimer == null) {
            // With the tick interval equal to the total length, only onFinish does any work.
            hideTimer = new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    setTopBottomVisible(false);
                }
            };
        }
        hideTimer.start();
    }

    @Override
    protected void startProgressTimer() {
        // Any earlier timer is cancelled and nulled first, so a fresh Timer is made on every call
        // and the old one can never schedule again.
        stopProgressTimer();
        if (updateTimer == null) {
            updateTimer = new Timer();
        }
        if (updateTask != null) {
            updateTask.cancel();
        }
        updateTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer runs its tasks on its own background thread, so each tick is posted
                // onto the view's UI thread before tickProgress runs.
                RankingPlayerController.this.post(new Runnable() {
                    @Override
                    public void run() {
                        tickProgress();
                    }
                });
            }
        };
        // The first tick runs at once, then one follows every 1000 ms until stopProgressTimer.
        updateTimer.schedule(updateTask, 0, 1000);
    }

    protected void startSpeedUp() {
        // Unlike startProgressTimer this never replaces a running timer; it only starts ticking
        // when none exists.
        if (updateTimer != null) return;
        updateTimer = new Timer();
        updateTask = new TimerTask() {
            @Override
            public void run() {
                RankingPlayerController.this.post(new Runnable() {
                    @Override
                    public void run() {
                        tickProgress();
                    }
                });
            }
        };
        updateTimer.schedule(updateTask, 0, 1000);
    }

    @Override
    public void onPlayModeChanged(int playMode) {
        // Modes follow the labels below: 10 normal, 11 full screen, 12 tiny window; only full
        // screen listens for system volume changes, and the other two stop listening.
        switch (playMode) {
            case 10://普通模式
                unregisterVolumeReceiver();
                speedText.setVisibility(GONE);
                backButton.setVisibility(View.GONE);
                fullscreenButton.setImageResource(ResourceUtil2.getDrawableId(context, "ic_video_fullscreen"));
                voiceButton.setVisibility(View.VISIBLE);
                break;
            case 11://全屏模式
                registerVolumeReceiver();
                backButton.setVisibility(View.VISIBLE);
                fullscreenButton.setImageResource(ResourceUtil2.getDrawableId(context, "ic_video_rotate_screen"));
                voiceButton.setVisibility(View.GONE);
                // The mute state is captured at the moment of entering full screen, when the voice
                // button is hidden.
                wasMuted = playerControl != null && playerControl.getVolume() == 0;
                break;
            case 12://小窗模式
                unregisterVolumeReceiver();
                speedText.setVisibility(GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void setupOrientation(boolean isLandscape) {
        this.isLandscape = isLandscape;
        speedText.setVisibility(VISIBLE);

        // Landscape docks the selector to the end edge, 175 dp wide and full height; the portrait
        // branch changes no layout parameters.
        if (isLandscape) {
            // 横屏：倍速选择器靠右显示。
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) speedSelector.getLayoutParams();
            layoutParams.gravity = Gravity.END;
            layoutParams.width = DisplayUtils.dpToPx(175);
            layoutParams.height = LayoutParams.MATCH_PARENT;
            speedSelector.setLayoutParams(layoutParams);

            speedSelector.setBackgroundResource(R.drawable.bg_solid_start_radius16);
        }
        // On the first call the rate starts at 1: the label reads the plain speed caption and the
        // 1.0 option is marked as selected, so selectSpeed has a previous selection to clear.
        if (normalSpeed == 0) {
            normalSpeed = 1;
            speedText.setText("倍速");
            speed1View.setSelected(true);
            selectedSpeedView = speed1View;
        }
    }

    // 展示倍速设置面板。
    private void showSpeedPanel() {
        // Returning early when already shown keeps the slide-in animation from replaying on
        // repeated taps.
        if (speedPanel.getVisibility() == VISIBLE) return;

        speedPanel.setVisibility(VISIBLE);

        // The selector slides in from the right in landscape and from the bottom in portrait,
        // matching where setupOrientation placed it.
        int inAnim = isLandscape ? R.anim.slide_right_in : R.anim.slide_bottom_in;
        Animation animation = AnimationUtils.loadAnimation(getContext(), inAnim);
        speedSelector.setAnimation(animation);
        speedSelector.setVisibility(VISIBLE);
    }

    // 隐藏倍速设置面板。
    private void hideSpeedPanel() {
        // The selector slides out on the same side it came from, and the container fades out with
        // it.
        if (speedPanel.getVisibility() == GONE) return;

        int outAnim = isLandscape ? R.anim.slide_right_out : R.anim.slide_bottom_out;
        Animation animation = AnimationUtils.loadAnimation(getContext(), outAnim);
        speedSelector.setAnimation(animation);
        speedSelector.setVisibility(GONE);

        animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
        speedPanel.setAnimation(animation);
        speedPanel.setVisibility(GONE);
    }

    @Override
    public boolean isFullScreen() {
        // When the speed selector is showing, this closes it and returns true; otherwise it
        // returns false and changes nothing.
        if (speedSelector.getVisibility() == VISIBLE) {
            // 倍速面板显示时先关闭面板。
            hideSpeedPanel();
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        // Returns every view and timer to the starting state: the volume listener is dropped, both
        // timers stop, progress is zero, the thumbnail and bottom bar show, and the loading, error
        // and completed views hide.
        unregisterVolumeReceiver();
        // The bar starts visible, so the first tap on the controller hides it.
        controlsVisible = true;
        stopProgressTimer();
        cancelHideTimer();

        progressSeekBar.setProgress(0);
        progressSeekBar.setSecondaryProgress(0);

        playButton.setActivated(false);
        centerPlayButton.setVisibility(View.GONE);
        thumbImage.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);

        fullscreenButton.setImageResource(ResourceUtil2.getDrawableId(context, "ic_video_fullscreen"));
        timeText.setVisibility(View.VISIBLE);

        backButton.setVisibility(View.GONE);

        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        completedView.setVisibility(View.GONE);
    }

    @Override
    public void setProgress(int bufferPercentage, long position, long duration) {
        super.setProgress(bufferPercentage, position, duration);
        // Buffer percentage goes to the secondary bar, while the position becomes a 0–100 percent
        // of duration: position 45000 of duration 180000 gives 25.
        progressSeekBar.setSecondaryProgress( bufferPercentage);
        progressSeekBar.setProgress((int) (position * 100f / duration));
        timeText.setText(PositionStore.formatTime(position));
    }

    @Override
    public void onSpeedUpStart() {
        super.onSpeedUpStart();
        // Only a hidden indicator starts a fade-in; visibility is set when the fade starts so the
        // alpha change can be seen.
        if (speedPlayingView.getVisibility() != VISIBLE) {
            speedPlayingView.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    speedPlayingView.setVisibility(View.VISIBLE);
                }
            }).start();
        }
    }

    @Override
    public void onSpeedUpEnd() {
        super.onSpeedUpEnd();
        // Visibility is set to GONE only after the fade to alpha 0 ends, so the indicator fades
        // before it leaves the layout.
        if (speedPlayingView.getVisibility() != GONE) {
            speedPlayingView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    speedPlayingView.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    /**
     * 滑动改变播放进度
     *
     * @param percent 进度百分比
     */
    @Override
    protected void showSeekProgress(long duration1, int percent) {
        // The new position is percent of duration: percent 30 of duration 200000 gives 60000,
        // shown both in the time text and as position over total in the overlay.
        long duration = duration1;
        long newPosition = (long) (percent * duration / 100f);
        String position = PositionStore.formatTime(newPosition);
        String timeDuration = PositionStore.formatTime(duration);
        progressSeekBar.setProgress( percent);
        timeText.setText(position);
        fastForwardText.setText(position + " / " + timeDuration);
        // The overlay is faded in only once per gesture; later calls during the drag just update
        // its text and the bar.
        if (fastForwardView.getVisibility() != View.VISIBLE) {
            fastForwardView.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    fastForwardView.setVisibility(View.VISIBLE);
                }
            }).start();
        }
    }

    /**
     * 手势结束，隐藏快进或后退控制条
     */
    @Override
    protected void onProgressEnd() {
        // Called when the seek gesture ends; the overlay is set to GONE only after its fade-out
        // finishes.
        if (fastForwardView.getVisibility() != View.GONE) {
            fastForwardView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fastForwardView.setVisibility(GONE);
                }
            }).start();
        }
    }

    @Override
    protected void showVolumePercent(int volume) {
        Log.d("RankingPlayerController", "showChangeVolume: " + volume);
        // Values are clamped to 0–100 before reaching the bar: 120 shows as 100 and -5 as 0.
        volume = Math.min(100, Math.max(0, volume));
        volumeSeekBar.setProgress(volume);
        if (volumeView.getVisibility() != View.VISIBLE) {
            volumeView.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    volumeView.setVisibility(View.VISIBLE);
                }
            }).start();
        }
    }

    @Override
    protected void onVolumeEnd() {
        Log.d("RankingPlayerController", "hideChangeVolume: ");
        if (volumeView.getVisibility() != View.GONE) {
            volumeView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    volumeView.setVisibility(GONE);
                }
            }).start();
        }
    }

    @Override
    protected void showBrightnessPercent(int brightness) {
        // Brightness is clamped to 1–100, so the bar never shows 0: 0 shows as 1 and 150 as 100.
        brightness = Math.min(100, Math.max(1, brightness));
        brightnessSeekBar.setProgress(brightness);
        if (brightnessView.getVisibility() != View.VISIBLE) {
            brightnessView.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    brightnessView.setVisibility(View.VISIBLE);
                }
            }).start();
        }
    }

    @Override
    protected void onBrightnessEnd() {
        if (brightnessView.getVisibility() != View.GONE) {
            brightnessView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    brightnessView.setVisibility(GONE);
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        // The tap is recorded by the tracker before the fast-click check, so even ignored repeat
        // taps are counted.
        Tracker.onClick(v);

        // Taps that ClickGuard reports as too fast are dropped before any branch runs.
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        Log.d("RankingPlayerController", "onClick: " + v);
        // Both play buttons act only once a source is set, and with no network connection a toast
        // is shown instead of touching the player.
        if ((v == playButton || v == centerPlayButton) && videoSource != null && context != null) {
            if (NetworkStateUtils.isNetworkConnected(context)) {
                if(playerControl == null) return;
                // The same tap starts an idle player, pauses a playing or buffering one, and
                // resumes a paused, buffering-paused or completed one.
                if (playerControl.isIdle()) {
                    playerControl.start();
                } else if (playerControl.isPlaying() || playerControl.isBufferingPlaying()) {
                    playerControl.pause();
                } else if (playerControl.isPaused() || playerControl.isBufferingPaused() || playerControl.isCompleted()) {
                    playerControl.restart();
                }
            } else {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "net_unusable"));
            }
        } else if (v == backButton) {
            if(playerControl == null) return;
            // The back button leaves full screen or the tiny window, whichever is active; in
            // normal mode it does nothing.
            if (playerControl.isFullScreen()) {
                playerControl.exitFullScreen();
            } else if (playerControl.isTinyScreen()) {
                playerControl.exitTinyScreen();
            }
        } else if (v == fullscreenButton) {
            if(playerControl == null) return;
            if (playerControl.isNormalScreen() || playerControl.isTinyScreen()) {
                playerControl.enterFullScreen();

                // The overlay offset is saved before it is cleared to 0 for full screen, and it is
                // restored when full screen is left through this button.
                savedTranslationY = getChildTranslationY();
                setChildTranslationY(0);
            } else if (playerControl.isFullScreen()) {
                playerControl.exitFullScreen();

                setChildTranslationY(savedTranslationY);
            }
        } else if (v == errorView) {
            if (playerControl != null) {
                playerControl.restart();
            }
        } else if (v == shareFlowIcon || v == shareFlowText) {
            if (shareClickListener != null) shareClickListener.onClick(v);
        } else if (v == voiceButton) {
            if(playerControl == null) return;
            // A volume above 0 is muted to 0, and 0 is raised to the player's maximum; the
            // listener and the button's selected state both receive true when the tap muted the
            // player.
            int currVolume = playerControl.getVolume();
            playerControl.setVolume(currVolume > 0 ? 0 : playerControl.getMaxVolume());
            if (listener != null){
                listener.onMuteChanged(currVolume > 0);
            }
            voiceButton.setSelected(currVolume > 0);
        } else if (v == this) {
            // Taps on the controller toggle the bar only while playing, paused or buffering; a
            // completed or idle player ignores them.
            if(playerControl == null || playerControl.isCompleted()) return;
            if (playerControl.isPlaying() || playerControl.isPaused()
                    || playerControl.isBufferingPlaying() || playerControl.isBufferingPaused()) {
                setTopBottomVisible(!controlsVisible);
            }
        } else if (v == speedText) {
            showSpeedPanel();
        } else if (v == speedPanel) {
            hideSpeedPanel();
        } else if (v == speed075View) {
            // Each rate option applies its rate through selectSpeed and then closes the panel,
            // even when that rate was already chosen.
            selectSpeed(0.75f, v);
            hideSpeedPanel();
        } else if (v == speed1View) {
            selectSpeed(1, v);
            hideSpeedPanel();
        } else if (v == speed125View) {
            selectSpeed(1.25f, v);
            hideSpeedPanel();
        } else if (v == speed15View) {
            selectSpeed(1.5f, v);
            hideSpeedPanel();
        } else if (v == speed2View) {
            selectSpeed(2f, v);
            hideSpeedPanel();
        }
    }

    /**
     * Returns false and changes nothing when no player is attached or the rate is already set.
     * Otherwise the rate is stored and applied, the label shows the plain caption for 1 or the
     * rate with an X, such as 1.25X or 2.0X for 2f, and the selected mark moves from the old
     * option to the new one.
     */
    private boolean selectSpeed(float speed, View selectedView) {
        if (playerControl == null) return false;
        if (normalSpeed == speed) return false;

        normalSpeed = speed;
        playerControl.setSpeed(normalSpeed);
        speedText.setText(speed == 1 ? "倍速" : speed + "X");
        if (selectedSpeedView != null) {
            selectedSpeedView.setSelected(false);
        }
        selectedSpeedView = selectedView;
        selectedView.setSelected(true);
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While the user drags the seek bar, the bar stays visible and ticks stop, so a tick
        // cannot move the thumb under the finger.
        cancelHideTimer();
        stopProgressTimer();
    }

    public void setShareClickListener(OnClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    /** Starts an idle player, resumes a paused one; a playing one goes on. */
    public void startPlay() {
        if (playerControl == null) {
            return;
        }
        if (playerControl.isIdle()) {
            playerControl.start();
        } else if (playerControl.isPaused() || playerControl.isBufferingPaused()) {
            playerControl.restart();
        }
    }

    /** The player scrolled out of sight: a playing video pauses. */
    public void onScrolledOutOfView() {
        // Only the playing and buffering-while-playing states are paused, so a paused player stays
        // as it is.
        if (playerControl != null && (playerControl.isPlaying() || playerControl.isBufferingPlaying())) {
            playerControl.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A paused or buffering-paused player is resumed first, then sought to the bar's progress
        // as a fraction: progress 40 seeks to 0.4.
        Tracker.onStopTrackingTouch(seekBar);
        if (playerControl != null) {
            if (playerControl.isBufferingPaused() || playerControl.isPaused()) {
                playerControl.restart();
            }
            playerControl.seekToFraction(seekBar.getProgress()/ 100f);
        }
        // Both timers are restarted after the drag, so the bar hides again three seconds later and
        // progress ticks resume.
        startHideTimer();
        startProgressTimer();
    }

    @Override
    protected void stopProgressTimer() {
        // Timer and task are both cancelled and set to null, so the next start always builds new
        // ones.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
    }

    /**
     * Handles system volume-change broadcasts while registered: any system volume above 0 sets the
     * player to its maximum and 0 mutes it, and the volume bar shows the system level as a
     * percent; for example 5 of 15 shows as 33.
     */
    private final class VolumeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(playerControl == null) return;
            // Negative readings are raised to 0, so they count as muted.
            int currVolume = Math.max(0, getVolumeHelper().getCurrentVolume());
            playerControl.setVolume(currVolume > 0
                    ? playerControl.getMaxVolume() : 0);
            volumeSeekBar.setProgress( (int) (currVolume * 100f / getVolumeHelper().getMaxVolume()));
        }
    }

    // 注册声音变化广播
    private void registerVolumeReceiver() {
        // Registration happens once; if registering throws, the field goes back to null so a later
        // full-screen entry tries again.
        if (volumeReceiver == null) {
            volumeReceiver = new VolumeChangeReceiver();
            IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            try {
                getContext().registerReceiver(volumeReceiver, filter);
            } catch (RuntimeException e) {
                Log.w("RankingPlayerController", "Error registering media volume receiver", e);
                volumeReceiver = null;
            }
        }
    }

    // 取消注册声音变化广播
    private void unregisterVolumeReceiver() {
        // The field is cleared even when unregistering throws, so the next registration starts
        // fresh.
        if (volumeReceiver != null) {
            try {
                getContext().unregisterReceiver(volumeReceiver);
            } catch (RuntimeException e) {
                Log.w("RankingPlayerController", "Error unregistering stream volume receiver", e);
            }
            volumeReceiver = null;
        }
    }

    public void setChildTranslationY(float y) {
        // The same offset is applied to the loading, error and centre play views so they move
        // together.
        if (loadingView != null) loadingView.setTranslationY(y);
        if (errorView != null) errorView.setTranslationY(y);
        if (centerPlayButton != null) centerPlayButton.setTranslationY(y);
    }

    /**
     * Reads the offset from the first view that exists, on the basis that setChildTranslationY
     * keeps all three equal.
     */
    private float getChildTranslationY() {
        if (loadingView != null) return loadingView.getTranslationY();
        if (errorView != null) return errorView.getTranslationY();
        if (centerPlayButton != null) return centerPlayButton.getTranslationY();
        return 0;
    }

    public void setFullVisible(boolean visible) {
        fullscreenButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Cancels the hide countdown and the shared progress timer that startSpeedUp or
     * startProgressTimer created.
     */
    public void stopSpeedUp() {
        cancelHideTimer();
        stopProgressTimer();
    }
}
