/*
 * Serves as a general video player controller with the same overlay layout, mute toggle, progress
 * bar and state handling as the recommended-app controller, plus cover helpers. setCover either
 * loads an image URL into the thumbnail or, when no image is given, extracts a frame from the
 * video on an IO thread and posts it back to the main thread. The press and speed-up methods map
 * directly onto start, pause and restart of the inherited playerControl, and the player reports
 * states back through setPlayState. videoUrl is shared between setCover, setVideoSource and the
 * completion branch.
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
import com.galtenor.kxqp.community.helper.VideoImageUploader;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.mibelor.player.PositionStore;

public class DefaultPlayerController extends NiceVideoPlayerController implements View.OnClickListener {

    private final Context context;
    private ImageView thumbView;
    private View muteView;
    private SeekBar seekBar;
    private View bottomView;
    private View errorView;
    private View retryView;

    private Cancellable imageRequest;
    private String videoUrl;

    public DefaultPlayerController(Context context) {
        super(context);
        this.context = context;
        initViews();
        reset();
    }

    private void initViews() {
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

    public void setCover(String imageUrl, String videoUrl) {
        // Stored before any work starts, so the background frame result can be checked against
        // whichever video is current when it arrives.
        this.videoUrl = videoUrl;
        if (TextUtils.isEmpty(imageUrl)) {
            // No cover image: take a frame of the video in the background
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // Frame extraction runs on the IO pool; the resulting bitmap is applied on the
                    // main thread, because Android views may only be touched there.
                    Bitmap bitmap = VideoImageUploader.extractVideoFrame(videoUrl);
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skip if another video was set meanwhile
                            if (TextUtils.equals(videoUrl, DefaultPlayerController.this.videoUrl)) {
                                thumbView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        } else {
            setImage(imageUrl);
        }
    }

    @Override
    public void setImage(String url) {
        loadImage(url, null, null);
    }

    public void loadImage(String url, Drawable holder, Drawable failure) {
        LogUtil2.d("APlayerController", "setImage: " + url);
        if (context != null && thumbView != null && !TextUtils.isEmpty(url)) {
            // Unlike the cover path in the recommended-app controller, this load is bound to the
            // view's own context.
            imageRequest = ImageLoader.with(context).load(url)
                    .placeholder(holder)
                    .error(failure)
                    .into(thumbView);
        }
    }

    /** Shows the video's own picture (its first frame) as the cover, with the given placeholder and error art. */
    public void bindVideo(String videoUrl, int placeholderResId, int errorResId) {
        // A resource id of 0 means no drawable for that slot; any other id is resolved through the
        // context's resources before the URL is loaded.
        loadImage(videoUrl, placeholderResId == 0 ? null : context.getResources().getDrawable(placeholderResId),
                errorResId == 0 ? null : context.getResources().getDrawable(errorResId));
    }

    @Override
    public void setImage(Bitmap bitmap) {
        thumbView.setImageBitmap(bitmap);
    }

    public void setVideoSource(String url) {
        LogUtil2.d("APlayerController", "setVideoSource: " + url);
        videoUrl = url;
        if (playerControl != null) {
            playerControl.setDataSource(url, null);
        }
    }

    /**
     * Starts the player when one is attached; there is no state check.
     */
    public void postLongPressCheck() {
        if (playerControl != null) {
            playerControl.start();
        }
    }

    /**
     * Pauses unconditionally when a player is attached.
     */
    public void cancelLongPressCheck() {
        if (playerControl != null) {
            playerControl.pause();
        }
    }

    /**
     * Calls restart whatever state the player is in; the completion branch of setPlayState relies
     * on this.
     */
    public void startSpeedUp() {
        if (playerControl != null) {
            playerControl.restart();
        }
    }

    /**
     * Cancels the pending thumbnail load and drops its handle; the player is not touched.
     */
    public void stopSpeedUp() {
        if (imageRequest != null) {
            imageRequest.clear();
            imageRequest = null;
        }
    }

    public void restartPlayback() {
        if (playerControl != null) {
            playerControl.pause();
            playerControl.release();
        }
        stopProgressTimer();
    }

    @Override
    public void setPlayState(int playState) {
        LogUtil2.d("APlayerController", "onPlayStateChanged: " + playState);
        // State 3 shows the bar, fades the thumbnail and starts progress updates; -1 stops updates
        // and shows the error view; 7 stores position 0 for this URL and calls startSpeedUp, so a
        // completed video is restarted; 4 stops updates and shows the thumbnail again; 1 hides the
        // error view.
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
                startSpeedUp();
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
        // The mute icon is selected when the network code is 0.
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
     * true restores full opacity at once; false fades the thumbnail out over 500 ms.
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
        // Percent of the duration: 45000 of 90000 ms gives 50. A duration of 0 makes the float
        // division infinite or NaN, which the cast turns into Integer.MAX_VALUE or 0.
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
        // The click is reported to Tracker before repeat taps and taps made without a player are
        // dropped.
        if (ClickGuard.isFastClick(v) || playerControl == null) {
            return;
        }
        if (v == retryView) {
            playerControl.restart();
        } else if (v == muteView) {
            // A volume above 0 is set to 0 and reported as muted (true); a volume of 0 is raised
            // to the maximum and reported as false.
            int volume = playerControl.getVolume();
            playerControl.setVolume(volume > 0 ? 0 : playerControl.getMaxVolume());
            if (listener != null) {
                listener.onMuteChanged(volume > 0);
            }
            muteView.setSelected(volume > 0);
        }
    }
}
