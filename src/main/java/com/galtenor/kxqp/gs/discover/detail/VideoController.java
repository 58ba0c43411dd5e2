/*
 * Overlay for MediaTextureView. It maps the view's playState codes onto the play, pause and tips
 * views and, in full screen, shows a seek bar, time labels and close and rotate buttons. The video
 * view calls setVideoView, updateState and onScreenModeChanged, and the buttons call back into it,
 * so setVideoView must run before any click. A main-thread PlayerHandler drives two timed
 * messages: 1 refreshes progress each second in full screen, and 2 hides the controls three
 * seconds after they appear.
 */
package com.galtenor.kxqp.gs.discover.detail;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.discover.DiscoverHelper;
import com.galtenor.kxqp.gs.discover.common.SafeClickListener;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.android.app.util.resource.ViewUtils;

public class VideoController extends FrameLayout {
    private RelativeLayout fullScreenLayout;
    private RelativeLayout fullScreenContainer;
    private RelativeLayout fullScreenButtons;
    private RelativeLayout buttonContainer;
    private ImageView closeButton;
    private ImageView rotateButton;
    private ImageView bigPlayButton;
    private ImageView smallPlayButton;
    private ImageView pauseButton;
    private TextView currentPosText;
    private TextView totalPosText;
    private TextView tipsText;
    private SeekBar seekBar;

    /**
     * A PlayerHandler; message 1 is the progress tick and message 2 hides the controls.
     */
    private Handler handler;
    /**
     * Guards showControls so that only one hide message is scheduled each time the controls are
     * shown.
     */
    private boolean controlsVisible = false;
    /**
     * Mirrors MediaTextureView.displayMode: 10 is inline and 11 is full screen.
     */
    private int screenMode = 10;
    private MediaTextureView videoView;

    private boolean fullScreenLocked = false;
    private DetailPresenter presenter;

    public VideoController(Context context) {
        super(context);
        initView();
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Views are looked up before the listeners are bound, because bindListeners uses them.
     */
    private void initView() {
        handler = new PlayerHandler(Looper.getMainLooper());
        View view = ResourceHelper.getLayout(getContext(), "recommend_video_controller");
        setView(view);
        bindListeners();
        initData();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);
    }

    private void setView(View v) {
        fullScreenLayout = (RelativeLayout) ViewUtils.findView("rl_fullscreen", v);
        fullScreenButtons = (RelativeLayout) ViewUtils.findView("rl_fullScreen_buttons", v);
        fullScreenContainer = (RelativeLayout) ViewUtils.findView("rl_fullscreen_container", v);
        closeButton = (ImageView) ViewUtils.findView("iv_close_fullscreen", v);
        rotateButton = (ImageView) ViewUtils.findView("iv_rotate_fullscreen", v);
        bigPlayButton = (ImageView) ViewUtils.findView("iv_play_big", v);
        smallPlayButton = (ImageView) ViewUtils.findView("iv_play_small", v);
        pauseButton = (ImageView) ViewUtils.findView("iv_pause_fullscreen", v);
        currentPosText = (TextView) ViewUtils.findView("tv_video_current_pos", v);
        totalPosText = (TextView) ViewUtils.findView("tv_video_total_pos", v);
        seekBar = (SeekBar) ViewUtils.findView("sb_video", v);
        buttonContainer = (RelativeLayout) ViewUtils.findView("rl_video_button_container", v);
        tipsText = (TextView) ViewUtils.findView("tv_tips", v);
        // The big play button stays hidden until state 2 (prepared) shows it.
        bigPlayButton.setVisibility(GONE);
    }

    private void bindListeners() {
        // In full screen, any touch shows the controls and consumes the event, so the click
        // listener below fires only while inline.
        fullScreenLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (screenMode == 11) {
                    showControls();
                    return true;
                }
                return false;
            }
        });

        fullScreenLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Inline, a click enters full screen only while playing; the context is cast to
                // Activity.
                if (videoView.isPlaying()) {
                    videoView.enterFullScreen(((Activity) getContext()));
                }
            }
        });

        bigPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (!videoView.isPlaying()) {
                    videoView.play();
                }
            }
        });

        smallPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (!videoView.isPlaying()) {
                    videoView.play();
                }
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                exitFullScreen();
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                videoView.toggleOrientation();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Tracker.onStopTrackingTouch(seekBar);
                // Progress is a 0–100 percentage of the duration: 40 on a 120000 ms video seeks to
                // 48000 ms.
                videoView.seekTo((int) (seekBar.getProgress() * 1.0f / 100 * videoView.getDuration()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    /**
     * Undoes a landscape request before restoring the inline layout;
     * MediaTextureView.exitFullScreen makes the same check, which then finds portrait.
     */
    private void exitFullScreen() {
        Activity activity = DiscoverHelper.getActivity(getContext());
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        }
        videoView.exitFullScreen();
        fullScreenLocked = false;
    }

    public void updateState(int state) {
        // Codes follow MediaTextureView.playState. Error (-1) shows the error text. Paused,
        // buffering while paused, and completed share one layout.
        switch (state) {
            case -1:
                tipsText.setText(ResourceHelper.getString(getContext(), "play_error"));
                tipsText.setVisibility(VISIBLE);
                break;
            case 0:
                tipsText.setVisibility(GONE);
                break;
            case 1:
                tipsText.setText(ResourceHelper.getString(getContext(), "loading_game"));
                tipsText.setVisibility(VISIBLE);
                break;
            case 2:
                tipsText.setVisibility(GONE);
                // Prepared: both play buttons are shown so the user can start playback.
                bigPlayButton.setVisibility(VISIBLE);
                smallPlayButton.setVisibility(VISIBLE);
                pauseButton.setVisibility(INVISIBLE);
                break;
            case 3:
                tipsText.setVisibility(GONE);
                bigPlayButton.setVisibility(GONE);
                pauseButton.setVisibility(VISIBLE);
                smallPlayButton.setVisibility(GONE);
                break;
            case 4:
                bigPlayButton.setVisibility(VISIBLE);
                pauseButton.setVisibility(INVISIBLE);
                smallPlayButton.setVisibility(VISIBLE);
                break;
            case 5:
                // Buffering changes only the tip, so the buttons stay as the previous state left
                // them.
                tipsText.setText(ResourceHelper.getString(getContext(), "buffering"));
                tipsText.setVisibility(VISIBLE);
                break;
            case 6:
                bigPlayButton.setVisibility(VISIBLE);
                pauseButton.setVisibility(INVISIBLE);
                smallPlayButton.setVisibility(VISIBLE);
                break;
            case 7:
                bigPlayButton.setVisibility(VISIBLE);
                pauseButton.setVisibility(INVISIBLE);
                smallPlayButton.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    public void onScreenModeChanged(int screenMode) {
        switch (screenMode) {
            case 11:
                fullScreenButtons.setVisibility(VISIBLE);
                // The total time label and the one-second progress tick both start here.
                int duration = videoView.getDuration();
                totalPosText.setText(formatTime(duration));
                updateProgress(duration, videoView);
                showControls();
                this.screenMode = 11;
                break;
            case 10:
                fullScreenButtons.setVisibility(GONE);
                hideControls();
                // The tick and any pending hide are cancelled.
                handler.removeMessages(1);
                handler.removeMessages(2);
                this.screenMode = 10;
                break;
        }

    }

    public void setVideoView(MediaTextureView videoView) {
        this.videoView = videoView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the tick after re-attaching in full screen; removing message 1 first keeps two
        // chains from running at once.
        if (screenMode == 11 && videoView != null) {
            handler.removeMessages(1);
            updateProgress(videoView.getDuration(), videoView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the tick while detached; a pending hide (message 2) is left in place.
        handler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    /**
     * Sets the buffer percent as secondary progress and the position as progress, then reposts
     * itself after 1000 ms with the same duration and view. One call therefore starts a chain that
     * runs until message 1 is removed. Example: position 30000 of 120000 gives progress 25.
     */
    private void updateProgress(int duration, MediaTextureView video) {
        int pos = video.getCurrentPosition();
        int percent = videoView.getBufferPercentage();
        seekBar.setSecondaryProgress(percent);
        currentPosText.setText(formatTime(pos));
        int progress = (int) (pos * 1.0f / duration * 100);
        seekBar.setProgress(progress);
        Message msg = handler.obtainMessage(1);
        msg.arg1 = duration;
        msg.obj = video;
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Truncates to whole seconds and does not pad them: 65400 ms gives "1:5".
     */
    private String formatTime(int ms) {
        int second = ms / 1000;
        int minute = second / 60;
        second = second % 60;
        return String.format("%d:%d", minute, second);
    }

    private void hideControls() {
        buttonContainer.setVisibility(View.GONE);
        closeButton.setVisibility(GONE);
        controlsVisible = false;
    }

    /**
     * Only the first call while the controls are hidden schedules the hide, so taps during the
     * 3000 ms do not extend it.
     */
    private void showControls() {
        if (!controlsVisible) {
            buttonContainer.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            controlsVisible = true;
            handler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    public void setPresenter(DetailPresenter presenter) {
        this.presenter = presenter;
    }


    private void initData() {
    }

    public void reset() {
    }

    /**
     * Bound to the main looper, so the view updates it makes run on the UI thread.
     */
    class PlayerHandler extends Handler {
        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateProgress(msg.arg1, (MediaTextureView) msg.obj);
                    break;
                case 2:
                    hideControls();
                    break;
            }
        }
    }
}
