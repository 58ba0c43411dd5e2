/*
 * Shows a cover image over the video and turns the sound on and off through an outside action
 * view. NiceVideoPlayer.setController attaches its playerControl, and until then setVideoSource,
 * postLongPressCheck and clicks do nothing. The player reports each play state to setPlayState,
 * which hides the cover once preparing starts, runs the progress timer from prepared until
 * completion or error, and reports the duration on playing. Every volume change reaches
 * onNetworkChanged, which keeps the action view selected while the sound is muted.
 */
package com.galtenor.kxqp.widget.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.player.NiceVideoPlayerController;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * 视频封面、自定义UI
 */
public class AdVideoController extends NiceVideoPlayerController implements View.OnClickListener {

    private static final String TAG = AdVideoController.class.getSimpleName();

    private final Context context;
    private ImageView thumbView;
    /**
     * actionView sits outside this controller's layout. Its clicks are handled here, its selected
     * state follows the mute state, and it is made visible on playing when a start listener is
     * set.
     */
    private final ImageView actionView;

    private DurationListener startListener;

    /**
     * actionView must be non-null, because its click listener is set before anything else.
     */
    public AdVideoController(Context context, ImageView actionView) {
        super(context);
        this.context = context;
        this.actionView = actionView;
        actionView.setOnClickListener(this);
        initView();
        reset();
    }

    private void initView() {
        // Inflating with attachToRoot true adds layout_ad_video_controller to this controller, so
        // thumbView is looked up in that tree.
        thumbView = ((ImageView) LayoutInflater.from(context).inflate(R.layout.layout_ad_video_controller, this, true).findViewById(R.id.iv_thumb));
    }

    @Override
    public void setImage(String symbol) {
        // The same drawable is used while loading and on error, and a null URL leaves the cover as
        // it is.
        loadImage(symbol, ResourceUtil2.getDrawable(context, "ic_detail_temp"), ResourceUtil2.getDrawable(context, "ic_detail_temp"));
    }

    @Override
    public void setImage(int resId) {
        thumbView.setImageResource(resId);
    }

    @Override
    public void setImage(Bitmap bitmap) {

    }

    @Override
    public void setLength(long length) {

    }

    @Override
    public void setTitle(String title) {

    }

    public void setStartListener(DurationListener startListener) {
        this.startListener = startListener;
    }

    @Override
    public void reset() {

    }

    /**
     * The source is only stored on the player, and playback begins later through start. An empty
     * source shows a toast but is still passed on.
     */
    public void setVideoSource(String source) {
        if (playerControl != null) {
            Log.d(TAG, "setVideoSource: " + source);
            if (TextUtils.isEmpty(source)) {
                Toast.makeText(context, "无效的视频地址~", Toast.LENGTH_SHORT).show();
            }
            playerControl.setDataSource(source, null);
        }
    }

    /**
     * 处于待播放状态时开始播放
     */
    public void postLongPressCheck() {
        // Any state other than idle is ignored, so repeated calls cannot restart a running video.
        if (playerControl != null && playerControl.isIdle()) {
            playerControl.start();
        }
    }

    @Override
    protected void showSeekProgress(long delta, int type) {
    }

    @Override
    public void onClick(View v) {
        // Tracking runs before the repeat-click guard, so clicks that are then ignored are still
        // recorded.
        Tracker.onClick(v);
        if (ClickGuard.isRepeatClick(v)) return;
        if (playerControl == null) return;
        int id = v.getId();
        if (id == R.id.iv_voice) {
            // 声音开关控制
            int volume = playerControl.getVolume();
            // Toggles between mute and full volume, so 40 becomes 0 and 0 becomes getMaxVolume,
            // which is 100 in NiceVideoPlayer.
            playerControl.setVolume(volume > 0 ? 0 : playerControl.getMaxVolume());
        }
    }

    @Override
    public void onNetworkChanged(int type) {
        super.onNetworkChanged(type);
        if (actionView != null) {
            // NiceVideoPlayer.setVolume passes the new volume in as type, so the action view is
            // selected exactly when the volume is 0. Muting selects it and setting 100 clears it.
            actionView.setSelected(type == 0);
        }
    }

    @Override
    public void setPlayState(int playState) {
        Log.d(TAG, "onPlayStateChanged: " + playState);
        if (playerControl != null) {
            // Applying the current volume again on every state change also refreshes the
            // MediaPlayer gain, the audio focus and the action view's selected state.
            playerControl.setVolume(playerControl.getVolume());
        }
        switch (playState) {
            case NiceVideoPlayer.STATE_PREPARING:
                // The cover is hidden as soon as preparing begins, before the first frame is
                // drawn.
                thumbView.setVisibility(GONE);
                break;
            case NiceVideoPlayer.STATE_PREPARED:
                startProgressTimer();
                break;
            case NiceVideoPlayer.STATE_PLAYING:
                if (startListener != null) {
                    if (actionView != null) {
                        actionView.setVisibility(VISIBLE);
                    }
                    // Showing the action view and reporting the duration both need a start
                    // listener. This runs on every entry into playing (rendering start, resume,
                    // end of buffering), so the listener can be called more than once.
                    startListener.onDuration(playerControl.getDuration());
                }
                break;
            case NiceVideoPlayer.STATE_ERROR:
                stopProgressTimer();
                Toast.makeText(context, "播放错误~", Toast.LENGTH_SHORT).show();
                break;
            case NiceVideoPlayer.STATE_COMPLETED:
                stopProgressTimer();
                break;
        }
    }

    public void loadImage(String httpUrl, Drawable loading, Drawable error) {
        LogUtil2.d("zch_bitmap_SHOT3", "enter");
        // With a null URL or no thumbView, nothing is loaded and the current image stays.
        if (thumbView != null && httpUrl != null) {
            LogUtil2.d("zch_bitmap_SHOT4", "enter1");
            ImageLoader.with(context).load(httpUrl).placeholder(loading).error(error).into(thumbView);
        }
    }

    /**
     * Receives the duration in milliseconds, as the player reports it, each time the state becomes
     * playing.
     */
    public interface DurationListener {
        void onDuration(long duration);
    }
}
