/*
 * A video player controller that shows a thumbnail until playback starts and reacts to the play
 * states the base controller reports. It reveals the cover view and notifies a StartListener with
 * the duration once playback begins. Clicks on a view with the voice id toggle between muted and
 * maximum volume. The cover image passed in gets this controller as its click listener.
 */
package com.galtenor.kxqp.widget.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.player.NiceVideoPlayerController;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import com.mibelor.glide.ImageLoader;

import com.galtenor.kxqp.util.LogUtil;

@SuppressLint("ViewConstructor")
public class CombineRecommendPlayerController extends NiceVideoPlayerController implements View.OnClickListener {
    public ImageView thumbImage;
    public final ImageView coverView;
    public final Context context;
    public StartListener startListener;

    public CombineRecommendPlayerController(Context context, ImageView coverImage) {
        super(context);
        this.context = context;
        this.coverView = coverImage;
        this.coverView.setOnClickListener(this);
        // initThumbView must run before any state change or setImage call, because they use
        // thumbImage without a null check.
        initThumbView();
        reset();
    }

    public final void initThumbView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set to true, inflate returns this controller, so findViewById searches
        // the newly added children.
        View controller = inflater.inflate(R.layout.layout_ad_video_controller, this, true);
        thumbImage = controller.findViewById(R.id.iv_thumb);
    }

    @Override
    public void reset() {
    }

    public void loadCover(String url, Drawable cover, Drawable error) {
        LogUtil.d("dev_bitmap_SHOT3", "enter");
        // Nothing is loaded when the URL or the thumbnail view is null. Otherwise cover is shown
        // while the image loads and error is shown if loading fails.
        if (thumbImage != null && url != null) {
            LogUtil.d("dev_bitmap_SHOT4", "enter1");
            ImageLoader.with(context)
                    .load(url)
                    .placeholder(cover)
                    .error(error)
                    .into(thumbImage);
        }
    }

    public void resumePlay() {
        // Restarts only from a paused state, so calling this while playing or idle has no effect.
        if (playerControl != null && playerControl.isPaused()) {
            playerControl.start();
        }
    }

    @Override
    public void setPlayState(int playState) {
        new StringBuilder().append("onPlayStateChanged: ").append(playState);
        if (playerControl != null) {
            // Re-applies the current volume on every state change, before the switch acts on the
            // state.
            playerControl.setVolume(playerControl.getVolume());
        }
        switch (playState) {
            case 1:
                thumbImage.setVisibility(View.GONE);
                break;
            case 2:
                startProgressTimer();
                break;
            case 7:
                stopProgressTimer();
                break;
            case -1:
                stopProgressTimer();
                Toast.makeText(context, "播放错误~", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                // The cover view is shown only when a listener is set, and then the listener
                // receives the player's duration.
                if (startListener != null) {
                    if (coverView != null) {
                        coverView.setVisibility(VISIBLE);
                    }
                    //通知开始播放
                    startListener.onStart(playerControl.getDuration());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayModeChanged(int screenMode) {
        super.onPlayModeChanged(screenMode);
        if (coverView != null) {
            // The cover view counts as selected only while the screen mode is 0.
            coverView.setSelected(screenMode == 0);
        }
    }

    @Override
    public void setLength(long length) {

    }

    @Override
    public void showSeekProgress(long position, int duration) {
    }


    @Override
    public void setImage(String url) {
        // The same named drawable serves as both placeholder and error image.
        loadCover(url, ResourceUtil2.getDrawable(context, "ic_detail_temp"), ResourceUtil2.getDrawable(context, "ic_detail_temp"));
    }

    @Override
    public void setImage(int res) {
        thumbImage.setImageResource(res);
    }

    @Override
    public void setImage(Bitmap bitmap) {
    }

    @Override
    public void setTitle(String text) {
    }

    public void setVideoSource(String videoSource) {
        // Without an attached player control the source is dropped silently.
        if (playerControl == null) {
            return;
        }
        new StringBuilder().append("setVideoSource: ").append(videoSource);
        if (TextUtils.isEmpty(videoSource)) {
            Toast.makeText(context, "无效的视频地址~", Toast.LENGTH_SHORT).show();
        }
        playerControl.setDataSource(videoSource, null);
    }

    @Override
    public void onClick(View v) {
        // Tracking runs before the fast-click check, so throttled clicks are still reported.
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (playerControl == null) {
            return;
        }
        if (v.getId() == R.id.iv_voice) {
            int currentVolume = playerControl.getVolume();
            //先取当前音量，再设置
            if (currentVolume > 0) {
                playerControl.setVolume(0);
            } else {
                playerControl.setVolume(playerControl.getMaxVolume());
            }
        }
    }

    public void setStartListener(StartListener startListener) {
        this.startListener = startListener;
    }

    public interface StartListener {
        void onStart(long duration);
    }
}
