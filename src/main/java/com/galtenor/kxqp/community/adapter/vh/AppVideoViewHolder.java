/*
 * Plays one video in a list row whose playback is driven from outside through PlaybackCallback.
 * playState moves between PLAYING, PAUSE and RELEASE, so each transition reaches the controller
 * only once. bindData gives the controller a cover image and a source. play starts only when the
 * network is available and applies the stored mute setting. A click or a recycle releases
 * playback, and a recycle also resets the controller.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.player.ExoVideoPlayer;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.ArticleMuteSetting;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.AppVideo;
import com.galtenor.kxqp.community.widgets.VideoRecyclerView;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;

import playerlistener.VolumeChangeListener;

import com.galtenor.kxqp.gs.discover.detail.VideoController;

import track.TrackParamsCallback;

/**
 * @see VideoRecyclerView 负责管理视频播放控制（播放、暂停，需实现 PlaybackCallback）
 */
public class AppVideoViewHolder extends BaseMultiViewHolder implements VideoRecyclerView.PlaybackCallback,
        View.OnClickListener, TrackParamsCallback {

    public final ExoVideoPlayer player;

    public final View playIcon;

    public AppVideo video;

    /**
     * Starts as RELEASE, so a release before any play does nothing and the first play proceeds.
     */
    public int playState = RELEASE;


    private static final int PLAYING = 1;


    private static final int PAUSE = 2;

    private static final int RELEASE = 3;

    public final VideoController controller;

    @SuppressLint("ClickableViewAccessibility")
    public AppVideoViewHolder(@NonNull View itemView) {
        super(itemView);

        player = itemView.findViewById(R.id.v_video_player);
        playIcon = itemView.findViewById(R.id.iv_play);

        // A controller is created for each holder and attached to the player; every start, pause
        // and release call goes through it.
        controller = new VideoController(itemView.getContext());
        player.setController(controller);

        // 静音状态配置
        controller.volumeChangeListener = new VolumeChangeListener() {
            @Override
            public void onVolumeChanged(boolean mute) {
                ArticleMuteSetting.getInstance(itemView.getContext()).setMuted(mute);
            }
        };
    }

    @Override
    public void stopPlayback() {
        release();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (video == null || ClickGuard.isRepeatClick(v)) return;

        v.getContext();
        // Reached only when a video is bound and the click is not a repeat.
        release();
    }

    @Override
    public void onRecycled() {
        release();

        // Runs after release, and the play icon is hidden so a reused holder shows no state from
        // its previous item.
        controller.reset();
        playIcon.setVisibility(View.GONE);
    }

    @Override
    public void bindData(int position, AdapterItem item) {
        if (!(item instanceof AppVideo)) return;
        video = (AppVideo) item;

        controller.setImage(video.image);
        controller.setVideoSource(video.video);
    }

    @Override
    public void pause() {
        // Only a playing video is paused; a released or already paused one stays as it is.
        if (playState == PLAYING) {
            Log.e("APlayerController", "pause: ");
            playState = PAUSE;
            controller.pause();
        }
    }

    @Override
    public void play() {
        // Offline, playState stays unchanged and the play icon is shown, so a later play call can
        // try again.
        if (playState != PLAYING) {
            Log.e("APlayerController", "play: ");
            boolean connected = NetworkStateUtils.isNetworkAvailable(itemView.getContext());
            if (connected) {
                playIcon.setVisibility(View.GONE);
                playState = PLAYING;

                // Volume is 0 when muted, otherwise the player's maximum.
                int volume = ArticleMuteSetting.getInstance(itemView.getContext()).isMuted() ? 0 : player.getMaxVolume();
                player.setVolume(volume);

                controller.start();
            } else {
                playIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void release() {
        // Repeated release or stopPlayback calls reach the controller only once until play runs
        // again.
        if (playState != RELEASE) {
            Log.e("APlayerController", "release: ");
            playState = RELEASE;

            controller.release();
        }
    }

    @Override
    public void trackParams(@NonNull TrackParams params) {
        if (video == null) params.interrupt();
    }
}
