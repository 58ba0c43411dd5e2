/*
 * Plays the video named by the "videoUrl" intent extra in a muted, looping VideoView and stops
 * playback when the activity is destroyed. onCreate sets the layout first, then initVideoPlayer
 * finds the view, sets the URI and starts playback once the media is prepared. Touch events are
 * reported to Tracker before normal dispatch.
 */
package com.galtenor.kxqp.avds.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.android.handle.manager.R;
import com.bytedance.applog.tracker.Tracker;

/**
 * 用于处理视频广告展示
 */
public class AdDemoActivity extends Activity {

    private static final String TAG = "AdDemoActivity";
    private VideoView videoView;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_ad_demo);
        context = this;
        if (initVideoPlayer()){
        }
    }

    /**
     * When the extra is missing or empty, this returns false without touching the layout. That
     * leaves videoView null, which is why onDestroy checks it.
     */
    private boolean initVideoPlayer() {
        Intent intent = getIntent();
        String videoUrl = intent.getStringExtra("videoUrl");
        if (TextUtils.isEmpty(videoUrl)){
            return false;
        }
        videoView = (VideoView) findViewById(R.id.ad_video_view);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(videoUrl));
        // Looping and zero volume on both channels are applied to the prepared MediaPlayer, and
        // only then does playback start.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (mediaPlayer == null){
                    return;
                }
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0f, 0f);
                videoView.start();
            }
        });
        return true;
    }

    /**
     * Starts the activity with no extras, so when opened this way initVideoPlayer finds no
     * videoUrl and nothing plays.
     */
    public static void startActivity(Context context){
        Log.d(TAG, "startActivity: ");
        Intent intent = new Intent(context, AdDemoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null){
            videoView.stopPlayback();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports the touch first, while the return value still comes from the superclass
        // dispatch.
        Tracker.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
