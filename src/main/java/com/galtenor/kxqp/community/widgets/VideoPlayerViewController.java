/*
 * Binds a player layout (thumbnail, error and retry views, pause overlay, time labels and a seek
 * bar) to the inherited playerControl and shows its state on screen. The player drives the view
 * through setPlayState and setProgress. setPlayState toggles the overlays, fades the thumbnail and
 * starts or stops the inherited progress timer, while setProgress fills the bar and the labels.
 * User input goes the other way: releasing the seek bar, tapping retry, the long-press methods and
 * startSpeedUp call start, restart, pause or seekToFraction on playerControl, and each checks it
 * for null first.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.Cancellable;
import com.mibelor.glide.ImageLoader;
import com.mibelor.player.NiceVideoPlayerController;
import com.mibelor.player.PositionStore;
import com.galtenor.kxqp.community.helper.ClickGuard;

public class VideoPlayerViewController extends NiceVideoPlayerController implements View.OnClickListener {
    private ImageView thumbView;
    private View errorView;
    private View retryView;
    private View pauseView;
    private TextView playTimeView;
    private TextView durationView;
    private SeekBar seekBar;

    private Cancellable imageRequest;

    public VideoPlayerViewController(Context context, View view) {
        super(context);
        initViews(view);
        // reset runs after initViews because it reads the seek bar, pause view, thumbnail and
        // error view that initViews looks up, so the passed view must contain all of those ids.
        reset();
    }

    private void initViews(View view) {
        thumbView = view.findViewById(R.id.iv_thumb);
        errorView = view.findViewById(R.id.v_error);
        retryView = view.findViewById(R.id.v_retry);
        // The retry view is the only view in this class that uses this onClick handler.
        retryView.setOnClickListener(this);
        pauseView = view.findViewById(R.id.v_pause);
        playTimeView = view.findViewById(R.id.tv_play_time);
        durationView = view.findViewById(R.id.tv_duration);

        seekBar = view.findViewById(R.id.seek);
        //设置滑动监听
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Tracker.onStopTrackingTouch(seekBar);
                if (playerControl != null) {
                    // A paused player is restarted before the seek, so releasing the bar while
                    // paused resumes playback at the new spot.
                    if (playerControl.isBufferingPaused() || playerControl.isPaused()) {
                        playerControl.restart();
                    }
                    // The bar holds a 0–100 percentage, as setProgress writes it, so dividing by
                    // 100f gives a fraction: progress 25 seeks to 0.25 of the duration.
                    playerControl.seekToFraction(seekBar.getProgress() / 100f);
                }
            }
        });
    }

    /**
     * A SeekBar holds one listener, so this replaces the seek-on-release listener set in
     * initViews.
     */
    public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l){
        seekBar.setOnSeekBarChangeListener(l);
    }

    @Override
    public void setImage(int resId) {
        thumbView.setImageResource(resId);
    }

    @Override
    public void setTitle(String title) {
        // nothing to do
    }

    @Override
    public void setLength(long length) {
        // nothing to do
    }

    @Override
    public void setImage(String url) {
        loadImage(url, null, null);
    }

    /**
     * A null url or a missing thumbnail view returns before any request starts and leaves the
     * previous imageRequest as it was; otherwise the new Cancellable is kept so stopSpeedUp can
     * clear it.
     */
    public void loadImage(String url, Drawable placeholder, Drawable error) {
        if (thumbView == null) return;
        if (url == null) return;
        imageRequest = ImageLoader.with(getContext())
                .load(url)
                .placeholder(placeholder)
                .error(error)
                .into(thumbView);
    }

    @Override
    public void setImage(Bitmap bitmap) {
        thumbView.setImageBitmap(bitmap);
    }

    public void setVideoSource(String source) {
        if (playerControl != null) {
            Log.d("PlayerViewController", "setVideoSource: " + source);
            playerControl.setDataSource(source, null);
        }
    }

    /**
     * Starts playback from idle, or restarts it from paused, buffering-paused or completed; in
     * every other state nothing happens.
     */
    public void postLongPressCheck() {
        if (playerControl == null) {
            return;
        }
        if (playerControl.isIdle()) {
            playerControl.start();
        } else if (playerControl.isPaused()
                || playerControl.isBufferingPaused()
                || playerControl.isCompleted()) {
            playerControl.restart();
        }
    }

    /**
     * Counterpart of postLongPressCheck: pauses only while the player is playing or buffering
     * while playing.
     */
    public void cancelLongPressCheck() {
        if (playerControl == null) {
            return;
        }
        if (playerControl.isPlaying()
                || playerControl.isBufferingPlaying()) {
            playerControl.pause();
        }
    }

    /**
     * Unlike postLongPressCheck, this also restarts from an error but does nothing when idle;
     * setPlayState calls it on completion.
     */
    public void startSpeedUp() {
        if (playerControl != null && (playerControl.isPaused()
                || playerControl.isBufferingPaused()
                || playerControl.isCompleted()
                || playerControl.isError()
        )) {
            playerControl.restart();
        }
    }

    /**
     * Clears only the pending thumbnail load and drops the reference, so a second call does
     * nothing; playback is not touched.
     */
    public void stopSpeedUp() {
        if (imageRequest != null) {
            imageRequest.clear();
            imageRequest = null;
        }
    }

    @Override
    public void setPlayState(int playState) {
        Log.d("PlayerViewController", "onPlayStateChanged: " + playState);
        // -1 error, 3 playing, 4 paused, 7 completed
        switch (playState) {
            // The error view stays visible until state 1 or reset hides it.
            case -1:
                stopProgressTimer();
                errorView.setVisibility(View.VISIBLE);
                break;
            // State 1 only hides the error view.
            case 1:
                errorView.setVisibility(View.GONE);
                break;
            case 3:
                if (playerControl != null) {
                    playerControl.setVolume(playerControl.getVolume());
                }
                hidePauseView();
                // 开始播放时，缩略图渐隐
                fadeOutThumb();
                startProgressTimer();
                break;
            case 4:
                showPauseView();
                stopProgressTimer();
                break;
            case 7:
                if (playerControl != null) {
                    // Stores position 0 for this url, then startSpeedUp restarts playback if the
                    // player reports that it has completed.
                    PositionStore.savePlayPosition(getContext(), playerControl.getUrl(), 0L);
                }
                startSpeedUp();
                break;
        }
    }

    /**
     * Puts the view back in its first state: empty bar, no pause overlay, a fully opaque thumbnail
     * after fadeOutThumb, and no error view. playerControl is not touched.
     */
    @Override
    public void reset() {
        stopProgressTimer();
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        hidePauseView();
        resetThumbAlpha();
        errorView.setVisibility(View.GONE);
    }

    /**
     * Playing and paused, including their buffering variants, count as active; idle, completed,
     * error and a null player do not.
     */
    public boolean isActive() {
        return playerControl != null && (
                playerControl.isPlaying()
                        || playerControl.isBufferingPlaying()
                        || playerControl.isPaused()
                        || playerControl.isBufferingPaused());
    }

    /**
     * && binds tighter than ||, so this means the overlay is visible OR (a player exists AND
     * reports paused).
     */
    public boolean isPaused() {
        return pauseView.getVisibility() == View.VISIBLE
                || playerControl != null && playerControl.isPaused();
    }

    public void showPauseView() {
        pauseView.animate().alpha(1).start();
        pauseView.setVisibility(View.VISIBLE);
    }

    /**
     * The view becomes GONE at once while alpha goes to 0, so the next showPauseView fades in from
     * 0.
     */
    public void hidePauseView() {
        pauseView.animate().alpha(0).start();
        pauseView.setVisibility(View.GONE);
    }

    private void resetThumbAlpha() {
        thumbView.setAlpha(1F);
    }

    /**
     * Fades the thumbnail out over 500 ms when playback starts; resetThumbAlpha makes it opaque
     * again.
     */
    private void fadeOutThumb() {
        thumbView.animate().alpha(0F).setDuration(500).start();
    }

    @Override
    public void setProgress(int buffer, long position, long duration) {
        super.setProgress(buffer, position, duration);
        seekBar.setSecondaryProgress(buffer);
        // The position becomes a percentage in float math: 30000 of 120000 ms gives
        // 100f*30000/120000 = 25. buffer is used unchanged, so callers must pass it on the same
        // 0–100 scale.
        seekBar.setProgress((int) (100f * position / duration));
        playTimeView.setText(PositionStore.formatTime(position));
        durationView.setText(PositionStore.formatTime(duration));
    }

    @Override
    protected void showSeekProgress(long totalDuration, int percentage) {
        seekBar.setProgress(percentage);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Clicks that ClickGuard reports as too fast are dropped before any action.
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (v == retryView && playerControl != null) {
            playerControl.restart();
        }
    }

}
