/*
 * Acts as the overlay controller for a recommended-app video player, and drives the player it
 * inherits as playerControl. The constructor inflates a layout holding a thumbnail, a mute button,
 * a seek bar, a bottom bar and error and retry views. The host feeds a cover image and a video
 * URL, then calls the press and speed-up methods, each of which picks a player action from the
 * player's current state. Player state changes arrive through setPlayState, which shows or hides
 * the bar, fades the thumbnail and starts or stops the progress timer. Because playerControl can
 * be null, every method that uses it checks for null first.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.Cancellable;
import com.mibelor.glide.ImageLoader;
import com.mibelor.player.NiceVideoPlayerController;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.mibelor.player.PositionStore;

public class AppRecommendPlayerController extends NiceVideoPlayerController implements View.OnClickListener {

    private final Context context;
    private ImageView thumbView;
    private View muteView;
    private SeekBar seekBar;
    private View bottomView;
    private View errorView;
    private View retryView;

    /**
     * Handle to the latest thumbnail load, kept so releaseImageRequest can cancel it; each new
     * load overwrites it.
     */
    private Cancellable imageRequest;
    /**
     * Last URL given to setVideoSource; postLongPressCheck tests it, and state 7 uses it as the
     * key when storing a play position.
     */
    private String videoUrl;

    public AppRecommendPlayerController(Context context) {
        super(context);
        this.context = context;
        initViews();
        // reset must run after initViews, because it touches the seek bar, thumbnail and bars,
        // which are null until the layout is inflated.
        reset();
    }

    /**
     * True only once setVideoSource has stored a non-empty URL; the player is not consulted.
     */
    public boolean postLongPressCheck() {
        return !TextUtils.isEmpty(videoUrl);
    }

    private void initViews() {
        // The layout is looked up by name at runtime and attached to this controller, so the
        // findViewById calls below search the controller's own children.
        View rootView = LayoutInflater.from(context).inflate(ResourceUtil2.getLayoutId(context,
                "view_app_recommends_player_controller"), this, true);
        thumbView = rootView.findViewById(R.id.iv_thumb);
        muteView = rootView.findViewById(R.id.iv_mute);
        seekBar = rootView.findViewById(R.id.seek);
        bottomView = rootView.findViewById(R.id.ll_bottom);
        errorView = rootView.findViewById(R.id.error);
        retryView = rootView.findViewById(R.id.v_retry);
        muteView.setOnClickListener(this);
        retryView.setOnClickListener(this);
    }

    @Override
    public void setTitle(String title) {
        // Nothing to do.
    }

    @Override
    public void setImage(int resId) {
        thumbView.setImageResource(resId);
    }

    @Override
    public void setImage(String url) {
        loadImage(url, null, null);
    }

    public void loadImage(String url, Drawable holder, Drawable failure) {
        LogUtil2.d("ARPlayerController", "setImage: " + url);
        // An empty URL leaves the thumbnail and imageRequest as they were; the load uses the
        // application context, not the view's own.
        if (context != null && thumbView != null && !TextUtils.isEmpty(url)) {
            imageRequest = ImageLoader.with(context.getApplicationContext()).load(url)
                    .placeholder(holder)
                    .error(failure)
                    .into(thumbView);
        }
    }

    @Override
    public void setImage(Bitmap bitmap) {
        thumbView.setImageBitmap(bitmap);
    }

    public void setVideoSource(String url) {
        LogUtil2.d("ARPlayerController", "setVideoSource: " + url);
        videoUrl = url;
        if (playerControl != null) {
            playerControl.setDataSource(url, null);
        }
    }

    /**
     * Idle players are started; paused, buffering-paused and completed players are restarted; any
     * other state, such as playing, is left alone.
     */
    public void cancelLongPressCheck() {
        if (playerControl == null) {
            return;
        }
        if (playerControl.isIdle()) {
            playerControl.start();
        } else if (playerControl.isPaused() || playerControl.isBufferingPaused() || playerControl.isCompleted()) {
            /*播放恢复正常*/
            playerControl.restart();
        }
    }

    /**
     * A playing or buffering-playing player is paused; preparing, prepared or failed playback goes
     * through restartPlayback, which pauses and releases the player without starting it again.
     */
    public void startSpeedUp() {
        if (playerControl == null) {
            return;
        }
        if (playerControl.isPlaying() || playerControl.isBufferingPlaying()) {
            playerControl.pause();
        } else if (playerControl.isPreparing() || playerControl.isPrepared() || playerControl.isError()) {
            /*非播放状态*/
            restartPlayback();
        }
    }

    /**
     * Restarts only from paused, buffering-paused, completed or error; a player that is playing or
     * preparing is left running.
     */
    public void stopSpeedUp() {
        if (playerControl == null) {
            return;
        }
        if (playerControl.isPaused() || playerControl.isBufferingPaused() || playerControl.isCompleted() || playerControl.isError()) {
            /*播放恢复正常*/
            playerControl.restart();
        }
    }

    public void releaseImageRequest() {
        if (imageRequest != null) {
            imageRequest.clear();
            imageRequest = null;
        }
    }

    /**
     * Pauses before releasing, then stops the progress timer so it no longer pushes positions into
     * the seek bar.
     */
    public void restartPlayback() {
        if (playerControl != null) {
            playerControl.pause();
            playerControl.release();
        }
        stopProgressTimer();
    }

    @Override
    public void setPlayState(int playState) {
        LogUtil2.d("ARPlayerController", "onPlayStateChanged: " + playState);
        if (playerControl != null) {
            // Re-applies the current volume on every state change, so a mute chosen earlier
            // carries over to each new playback phase.
            playerControl.setVolume(playerControl.getVolume());
        }
        // State 3 shows the bar, fades the thumbnail and starts progress updates; -1 stops updates
        // and shows the error view; 7 stores position 0 for this URL and calls stopSpeedUp, which
        // restarts from the completed state; 4 stops updates and shows the thumbnail again; 1
        // hides the error view.
        switch (playState) {
            case 3:
                bottomView.setVisibility(VISIBLE);
                setThumbFaded(false);
                startProgressTimer();
                break;
            case -1:
                stopProgressTimer();
                errorView.setVisibility(VISIBLE);
                break;
            case 7:
                PositionStore.savePlayPosition(context, videoUrl, 0);
                stopSpeedUp();
                break;
            case 4:
                stopProgressTimer();
                setThumbFaded(true);
                break;
            case 1:
                errorView.setVisibility(GONE);
                break;
            default: break;
        }
    }

    @Override
    public void onNetworkChanged(int network) {
        super.onNetworkChanged(network);
        // The mute icon is drawn selected when the network code is 0, and cleared for any other
        // code.
        muteView.setSelected(network == 0);
    }

    @Override
    public void reset() {
        stopProgressTimer();
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        setThumbFaded(true);
        bottomView.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    /**
     * true puts the thumbnail back at full opacity at once; false fades it to transparent over 500
     * ms, so the video shows through.
     */
    private void setThumbFaded(boolean showThumb) {
        if (showThumb) {
            thumbView.setAlpha(1.0f);
        } else {
            thumbView.animate().alpha(0.0f)
                    .setDuration(500)
                    .start();
        }
    }

    @Override
    public void setProgress(int bufferPercent, long position, long duration) {
        super.setProgress(bufferPercent, position, duration);
        seekBar.setSecondaryProgress(bufferPercent);
        // The position is shown as a percent of the duration: 30000 of 120000 ms gives 25. With a
        // duration of 0, the float division yields infinity, or NaN when the position is also 0,
        // and the int cast turns these into Integer.MAX_VALUE or 0.
        seekBar.setProgress((int) (100f * position / duration));
    }

    @Override
    public void setLength(long length) {
        // Nothing to do.
    }

    @Override
    protected void showSeekProgress(long target, int progress) {
        seekBar.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Every click is reported to Tracker first, and then repeat taps and taps made before a
        // player is attached are dropped.
        if (ClickGuard.isFastClick(v) || playerControl == null) {
            return;
        }
        if (v == retryView) {
            playerControl.restart();
        } else if (v == muteView) {
            // Toggles mute. A volume above 0 becomes 0, and the listener gets true; a volume of 0
            // becomes the maximum, and the listener gets false. The icon is selected exactly when
            // the player has just been muted.
            int volume = playerControl.getVolume();
            playerControl.setVolume(volume > 0 ? 0 : playerControl.getMaxVolume());
            if (listener != null) {
                listener.onMuteChanged(volume > 0);
            }
            muteView.setSelected(volume > 0);
        }
    }
}
