/*
 * A video player overlay that inflates its own thumbnail, loading and error views on top of a
 * control bar and play button handed in by the caller, and reacts to the player held in the
 * inherited playerControl. The player drives it through setPlayState, setProgress and reset. Each
 * state change toggles overlays, starts or stops a one-second progress refresh and a three-second
 * auto-hide of the controls, and uploads a BiEventPlayVideo record. Taps on the play button or the
 * view itself start, pause or restart the player, but only when a source is set and the network is
 * connected. Statistics events are sent with the ids from setTrackIds; the enter and browse events
 * are sent at most once per instance.
 */
package com.galtenor.kxqp.widget.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventPlayVideo;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.player.NiceVideoPlayerController;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class GameVideoController extends NiceVideoPlayerController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = GameVideoController.class.getSimpleName();
    protected ImageView thumbImage;
    protected ImageView thumbImage2;
    protected Context context;
    /**
     * Both flags only ever go from false to true, and reset() does not clear them, so each event
     * fires at most once per controller.
     */
    boolean browseReported = false;
    boolean enterReported = false;
    private TextView loadingText;
    private String videoSource;
    private ImageView playButton;
    private View loadingView;
    private View errorView;
    private SeekBar seekBar;
    private View controlsLayout;
    private Timer updateTimer;
    private TimerTask updateTask;
    private CountDownTimer hideTimer;
    private String currentPage;
    private String gamePackageName;
    private TextView currentTimeView;
    private TextView durationView;
    private int videoType;
    private int videoId;
    /**
     * When false, setPlayState never makes loadingView visible, though it still rewrites
     * loadingText.
     */
    private boolean loadingVisible = true;

    /**
     * controlsView must contain R.id.seek. seekBar and playButton are assigned before initView()
     * because initView attaches listeners to them. The time labels stay null here, so setProgress
     * skips them.
     */
    public GameVideoController(Context context, View controlsView, ImageView playButton) {
        super(context);
        this.context = context;
        controlsLayout = controlsView;
        seekBar = controlsLayout.findViewById(R.id.seek);
        this.playButton = playButton;
        initView();
        reset();
    }

    public GameVideoController(Context context, View controlsView, ImageView playButton,
         TextView currentTimeView, TextView totalTimeView) {
        super(context);
        this.context = context;
        controlsLayout = controlsView;
        seekBar = controlsLayout.findViewById(R.id.seek);
        this.playButton = playButton;
        this.currentTimeView = currentTimeView;
        durationView = totalTimeView;
        initView();
        reset();
    }

    /**
     * The layout is attached to this view, so the findViewById calls below search it. The loading,
     * text and error views are looked up by resource name through ResourceUtil2.
     */
    public void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_gamer_video_controller, this, true);
        thumbImage = findViewById(R.id.iv_thumb);
        thumbImage2 = findViewById(R.id.iv_thumb2);
        loadingView = findViewById(ResourceUtil2.getId(context, "loading"));
        loadingText = findViewById(ResourceUtil2.getId(context, "load_text"));
        errorView = findViewById(ResourceUtil2.getId(context, "error"));

        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setOnClickListener(this);
        errorView.setOnClickListener(this);
        // With the controller itself clickable, a tap anywhere on the video goes through the same
        // branch as the play button.
        setOnClickListener(this);
    }

    /**
     * The flag is remembered for later state changes, and the views are also updated at once.
     */
    public void setLoadingVisible(boolean visible) {
        loadingVisible = visible;
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (loadingText != null) {
            loadingText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The source is stored even without a player, which lets onClick's null check pass later. It
     * is only handed to the player when one is attached. An empty source shows a toast but is
     * still passed on.
     */
    public void setVideoSource(String source) {
        videoSource = source;
        if (playerControl != null) {
            Log.d(TAG, "setVideoSource: " + source);
            if (TextUtils.isEmpty(source)) {
                Toast.makeText(context, "无效的视频地址~", Toast.LENGTH_SHORT).show();
            }
            playerControl.setDataSource(source, null);
        }
    }

    public void setTrackIds(int videoType, int videoId) {
        this.videoType = videoType;
        this.videoId = videoId;
    }

    /** Same as setTrackIds: the ids the video events are reported with. */
    public void setReportInfo(int videoType, int videoId) {
        setTrackIds(videoType, videoId);
    }

    /** The row became the current one: play it, or go on where it was paused. */
    public void onSelected() {
        if (playerControl != null && playerControl.isIdle()) {
            startPlay();
        } else {
            resume();
        }
    }

    /** Another row became the current one. */
    public void onDeselected() {
        pause();
    }

    /**
     * Starts only from idle. The enter event is sent on the first such start only.
     */
    public void startPlay() {
        if (playerControl != null && playerControl.isIdle()) {
            playerControl.start();
            if (!enterReported) {
                StatisticsManager2.getInstance().reportVideoEvent(context, 1, videoType, videoId, "玩家实测视频相关-进入游戏视频");
                enterReported = true;
                Log.d("GVController", "enter id = " + videoId);
            }
        }
    }

    /**
     * Acts only while playing or buffering during play; in any other state it does nothing, so
     * repeated calls have no effect.
     */
    public void pause() {
        if (playerControl != null && (playerControl.isPlaying() || playerControl.isBufferingPlaying())) {
            playerControl.pause();
        }
    }

    /**
     * Restarts from paused, buffering-while-paused or completed; an idle player is left for
     * startPlay.
     */
    public void resume() {
        if (playerControl != null && (playerControl.isPaused() || playerControl.isBufferingPaused() || playerControl.isCompleted())) {
            playerControl.restart();
        }
    }

    @Override
    public void onClick(View v) {
        // Tracking runs before the fast-click guard, so even ignored taps are recorded.
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        // Only a null source is rejected here; an empty string passes.
        if ((v == playButton || v == this) && videoSource != null && context != null) {
            if (NetworkStateUtils.isNetworkConnected(context)) {
                if (playerControl == null) {
                    return;
                }
                // Idle goes to start, playing to pause, and paused or completed to restart with
                // the progress refresh turned back on. The state is read again afterwards, so
                // controls are shown only if the player already reports one of the four listed
                // states.
                if (playerControl.isIdle()) {
                    playerControl.start();
                } else if (playerControl.isPlaying() || playerControl.isBufferingPlaying()) {
                    playerControl.pause();
                } else if (playerControl.isPaused() || playerControl.isBufferingPaused() || playerControl.isCompleted()) {
                    playerControl.restart();
                    startProgressTimer();
                }
                if (playerControl.isPlaying() || playerControl.isPaused() ||
                    playerControl.isBufferingPlaying() || playerControl.isBufferingPaused()) {
                    setTopBottomVisible(true);
                }
            } else {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "net_unusable"));
            }
        } else if (v == errorView) {
            if (playerControl != null) {
                playerControl.restart();
            }
        }
    }

    @Override
    public void setImage(int resId) {
        thumbImage.setImageResource(resId);
    }

    @Override
    public void setImage(String url) {
        loadImage(url,
            ResourceUtil2.getDrawable(context, "ic_detail_temp"),
            ResourceUtil2.getDrawable(context, "ic_detail_temp"));
    }

    public void loadImage(String url, Drawable deviceDrawable, Drawable errorDrawable) {
        ImageLoader.with(context).load(url).placeholder(deviceDrawable).error(errorDrawable).into(thumbImage);
    }

    public void setImage2(String url) {
        loadSecondImage(url,
                ResourceUtil2.getDrawable(context, "ic_detail_temp"),
                ResourceUtil2.getDrawable(context, "ic_detail_temp"));
    }

    public void loadSecondImage(String url, Drawable deviceDrawable, Drawable errorDrawable) {
        ImageLoader.with(context).load(url).placeholder(deviceDrawable).error(errorDrawable).into(thumbImage2);
    }

    @Override
    public void setImage(Bitmap bitmap) {
        thumbImage.setImageBitmap(bitmap);
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setLength(long length) {
    }

    /**
     * Both values are copied into every play event built by setPlayState.
     */
    public void setGameInfo(String currentPage, String gamePkgName) {
        this.currentPage = currentPage;
        gamePackageName = gamePkgName;
    }

    @Override
    public void setPlayState(int playState) {
        // A fresh event is built on every call and uploaded at the end, even for states no case
        // matches; those carry only url, package and page.
        BiEventPlayVideo eventPlayVideo = new BiEventPlayVideo();
        eventPlayVideo.video_url = videoSource;
        eventPlayVideo.game_packagename = gamePackageName;
        eventPlayVideo.current_page = currentPage;
        if (playerControl != null) {
            playerControl.setVolume(playerControl.getVolume());
        }

        // Case 1 hides the first thumbnail and the error view. Case 2 hides the second thumbnail
        // and starts the progress refresh. Cases 3 and 5 activate the button and schedule
        // auto-hide. Cases 4 and 6 deactivate it and cancel auto-hide so the controls stay up.
        // Case -1 shows the error overlay. Case 7 brings back the controls and second thumbnail.
        switch (playState) {
            case 1:
                thumbImage.setVisibility(View.GONE);
                if (loadingVisible) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                loadingText.setText("loading...");
                errorView.setVisibility(View.GONE);
                playButton.setActivated(false);
                eventPlayVideo.is_start = "否";
                break;
            case 2:
                thumbImage2.setVisibility(View.GONE);
                startProgressTimer();
                // The division is on longs before the cast, so 95,500 ms yields "95.0".
                eventPlayVideo.play_duration = String.valueOf((float) (playerControl.getDuration() / 1000));
                eventPlayVideo.is_start = "是";
                break;
            case 3:
                loadingView.setVisibility(View.GONE);
                playButton.setActivated(true);
                eventPlayVideo.play_duration = String.valueOf((float) (playerControl.getDuration() / 1000));
                scheduleHide();
                break;
            case 4:
                eventPlayVideo.is_start = "是";
                loadingView.setVisibility(View.GONE);
                playButton.setActivated(false);
                cancelHideTimer();
                break;
            case 5:
                if (loadingVisible) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                playButton.setActivated(true);
                loadingText.setText("正在缓冲...");
                scheduleHide();
                break;
            case 6:
                if (loadingVisible) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                playButton.setActivated(false);
                loadingText.setText("正在缓冲...");
                cancelHideTimer();
                break;
            case -1:
                stopProgressTimer();
                setTopBottomVisible(false);
                errorView.setVisibility(View.VISIBLE);
                Toast.makeText(context, "播放错误~", Toast.LENGTH_SHORT).show();
                eventPlayVideo.wrong_type = "失败";
                break;
            case 7:
                stopProgressTimer();
                playButton.setActivated(false);
                controlsLayout.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                thumbImage2.setVisibility(VISIBLE);
                eventPlayVideo.play_duration = String.valueOf((float) (playerControl.getDuration() / 1000));
                // Only the finish event is sent on every completion; it has no once-only flag.
                StatisticsManager2.getInstance().reportVideoEvent(context, 3, videoType, videoId, "玩家实测视频相关-完成播放视频");
                eventPlayVideo.play_is_finished = "完成";
                break;
        }
        BiUploadHelper.getInstance().reportVideoPlay(eventPlayVideo);
    }

    /**
     * The control bar becomes INVISIBLE and keeps its layout space, while the button becomes GONE.
     * Auto-hide is scheduled only when the player is not paused or completed, so paused controls
     * stay on screen.
     */
    private void setTopBottomVisible(boolean visible) {
        controlsLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        playButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            if (playerControl != null && !playerControl.isPaused()
                && !playerControl.isBufferingPaused() && !playerControl.isCompleted()) {
                scheduleHide();
            }
        } else {
            cancelHideTimer();
        }
    }

    /**
     * The timer object is kept after cancel so scheduleHide can start it again.
     */
    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    /**
     * Cancelling and then starting restarts the full 3000 ms countdown, so each call pushes the
     * hide back. One timer is created lazily and reused.
     */
    private void scheduleHide() {
        cancelHideTimer();
        if (hideTimer == null) {
            hideTimer = new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {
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
                post(new Runnable() {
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
    protected void stopProgressTimer() {
        // The base class stops its own refresh first, then the local Timer is torn down.
        super.stopProgressTimer();
        cancelUpdateTimer();
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so both references are cleared and
     * the next start builds new ones.
     */
    private void cancelUpdateTimer() {
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    @Override
    public void reset() {
        cancelHideTimer();
        cancelUpdateTimer();
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        playButton.setActivated(false);
        thumbImage.setVisibility(View.VISIBLE);
        thumbImage2.setVisibility(VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void setProgress(int bufferPercentage, long position, long duration) {
        super.setProgress(bufferPercentage, position, duration);
        seekBar.setSecondaryProgress(bufferPercentage);
        int progress = (int) (100f * position / duration);
        seekBar.setProgress(progress);
        reportStartBrowse(position);
        if (durationView != null && progress > 0) {
            durationView.setText(formatTime(duration));
        }
        if (currentTimeView != null && progress > 0) {
            currentTimeView.setText(formatTime(position));
        }
    }

    /**
     * 75,300 ms becomes 75 s, then 1 minute and 15 seconds, shown as "1:15". 5,000 ms is padded to
     * "0:05".
     */
    private String formatTime(Long currentMillSeconds) {
        if (currentMillSeconds == 0) {
            return "0:00";
        }
        String timeStr = "";
        long totalSeconds = currentMillSeconds / 1000;
        long minute = totalSeconds / 60;
        long second = totalSeconds - minute * 60;
        timeStr += (minute > 60 ? 59 : minute) + ":";
        timeStr += second < 10 ? "0" + second : second + "";
        return timeStr;
    }

    /** 播放超过0.5秒上报开始浏览 */
    private void reportStartBrowse(long position) {
        // Called on every setProgress; the flag stops repeats after the first report.
        if (!browseReported && position > 500) {
            StatisticsManager2.getInstance().reportVideoEvent(context, 2, videoType, videoId, "玩家实测视频相关-浏览游戏视频");
            Log.d("GVController", "start id = " + videoId);
            browseReported = true;
        }
    }

    @Override
    protected void showSeekProgress(long duration, int percent) {
        seekBar.setProgress(percent);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Keeps the controls from hiding mid-drag; onStopTrackingTouch schedules the hide again.
        cancelHideTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Tracker.onStopTrackingTouch(seekBar);
        if (playerControl != null) {
            // A paused player is restarted before the seek; a completed one is not.
            if (playerControl.isBufferingPaused() || playerControl.isPaused()) {
                playerControl.restart();
                Log.d(TAG, "onStopTrackingTouch  restart   ");
            }
            long duration = playerControl.getDuration();
            // For a duration of 200,000 ms at progress 40, the seek target is 80,000 ms.
            long position = (long) (duration * seekBar.getProgress() / 100.0F);
            Log.d(TAG, "onStopTrackingTouch  positon   " + position);
            playerControl.seekTo(position);
        }

        // Auto-hide is rescheduled even when no player is attached.
        scheduleHide();
    }
}
