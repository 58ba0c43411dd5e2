/*
 * Plays one video, muted, from the URL in its intent, using a RankingPlayerController and a close
 * button. The orientation extra is applied when the base class asks for the layout name. Playback
 * pauses on stop, and the shared ScrollVideoManager's primary player is released on destroy.
 */
package com.galtenor.kxqp.gs.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.widget.video.NiceVideoPlayer;
import com.galtenor.kxqp.widget.video.RankingPlayerController;
import com.galtenor.kxqp.widget.video.ScrollVideoManager;

public class VideoPlayerActivity extends DeepBaseActivity {

    private NiceVideoPlayer videoPlayer;
    private RankingPlayerController videoController;
    /**
     * Stays -1 unless the caller sets the request_code extra; start() does not set it.
     */
    private int requestCode = -1;

    @Override
    protected void initId() {
        Intent intent = getIntent();
        String videoUrl = intent.getStringExtra("video_url");
        requestCode = getIntent().getIntExtra("request_code",-1);
        // Without a URL no player is set up and the close button is not wired, so videoPlayer
        // stays null; onStop checks for that.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }

        videoPlayer = findViewById(R.id.video_player);

        videoPlayer.setVolume(0);
        videoController = new RankingPlayerController(this);
        videoPlayer.setController(videoController);
        videoController.setVideoSource(videoUrl);
        videoController.postLongPressCheck();
        StatisticsManager2.getInstance().reportEventWithParam(this, 160000, 2, "游戏视频开始播放");

        findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });
    }

    /**
     * typeFrom is passed on as the requested screen orientation, so it must be one of the
     * ActivityInfo orientation constants.
     */
    public static void start(Context context, String videoUrl, int typeFrom) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("video_url", videoUrl);
        intent.putExtra("orientation", typeFrom);
        context.startActivity(intent);
    }

    @Override
    public String getLayoutName() {
        // Defaults to 1, which is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        int typeFrom = getIntent().getIntExtra("orientation", 1);
        setRequestedOrientation(typeFrom);
        return "video_player_layout";
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScrollVideoManager.getInstance().releasePrimary();
    }

    @Override
    public void onClick(int id) {

    }

    @Override
    public void onBackPressed() {
        // The result is set before the special-mode check, so it is recorded even when that mode
        // swallows the back press.
        if(requestCode == 1006){
            setResult(1,new Intent());
        }
        if (ScrollVideoManager.getInstance().isCurrentSpecialMode()){
            return;
        }
        super.onBackPressed();
    }
}
