/*
 * Plays a video URL with MediaPlayer onto a TextureView nested inside this FrameLayout, and keeps
 * an integer playState that it pushes to the attached VideoController after each change.
 * setController places the controller over the video and calls setupPlayer, which requests audio
 * focus, creates the player and texture view, and attaches the view. The player is opened only
 * once onSurfaceTextureAvailable supplies a surface, so setDataSource must be called before that
 * point. From then on the MediaPlayer listeners move playState forward. Full screen moves the
 * inner container into the activity's content view and back again, and release or destroy free the
 * player, surface and texture.
 */
package com.galtenor.kxqp.gs.discover.detail;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import android.graphics.drawable.Drawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mibelor.glide.transformation.BlurTransformation;
import com.mibelor.player.NiceTextureView;
import com.galtenor.kxqp.gs.discover.DiscoverHelper;
import com.galtenor.kxqp.gs.util.DensityUtil;

import java.io.IOException;

public class MediaTextureView extends FrameLayout implements SurfaceTextureListener {
    private Context context;
    /**
     * Black child that holds videoContainer and the controller; this is the view that is moved to
     * the activity's content view in full screen.
     */
    private FrameLayout container;
    /**
     * Holds the texture view at index 0 and receives the strongly blurred cover as its background;
     * its layout params are resized for full screen and orientation changes.
     */
    private FrameLayout videoContainer;
    private NiceTextureView textureView;
    private Handler handler;
    private VideoController controller;
    private Surface surface;
    /**
     * The first SurfaceTexture the texture view reports. It is kept so a re-created view can reuse
     * it, and while it is non-null, onSurfaceTextureDestroyed returns false so the TextureView
     * does not free it.
     */
    private SurfaceTexture surfaceTexture;
    private String dataSource;
    /**
     * Video width divided by height, set from the size callback or from setWidthHeightRatio; 0
     * means unknown and gets the 202dp layout.
     */
    private float widthHeightRatio;
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    /**
     * 播放状态
     */
    private int playState = 0;
    /**
     * Last percent reported by the buffering callback; the controller uses it as the seek bar's
     * secondary progress.
     */
    private int bufferPercentage;
    /**
     * 10 is inline and 11 is full screen, the same codes VideoController.onScreenModeChanged
     * switches on.
     */
    private int displayMode = 10;
    public MediaTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Builds container with videoContainer inside it and adds container to this view. The texture
     * view and the controller are added later, by setupPlayer and setController.
     */
    private void initViews() {
        handler = new Handler(Looper.getMainLooper());
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        videoContainer = new FrameLayout(context);
        LayoutParams videoContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.addView(videoContainer, videoContainerParams);
        addView(container, params);
    }

    public MediaTextureView(Context context) {
        this(context, null);
    }

    public void setDataSource(String url) {
        this.dataSource = url;
    }

    /**
     * The previous controller, if any, is removed first so only one overlay sits in container. The
     * method ends with setupPlayer, so calling it starts the whole open sequence.
     */
    public void setController(VideoController controller) {
        container.removeView(this.controller);
        this.controller = controller;
        this.controller.reset();
        this.controller.setVideoView(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.addView(this.controller, params);
        setupPlayer();
    }

    /**
     * Acts only in state 0, before the first open or after release, so repeated calls do not
     * rebuild a live player. The ensure helpers reuse existing objects. Attaching the texture view
     * leads to onSurfaceTextureAvailable, which opens the player.
     */
    public void setupPlayer() {
        if (playState == 0) {
            ensureAudioManager();
            ensureMediaPlayer();
            ensureTextureView();
            attachTextureView();
        }
    }

    /**
     * onPrepared hid the texture view, so it is shown again here. This view is registered with
     * CommentManager as the current player before starting, and state 3 is set at once; the info
     * listener sets it again when rendering starts.
     */
    public void play() {
        if (mediaPlayer != null) {
            textureView.setVisibility(View.VISIBLE);
            CommentManager.getInstance().setCurrentPlayer(this);
            mediaPlayer.start();
            playState = 3;
            controller.updateState(playState);
        }
    }

    /**
     * Maps each paused state back to its running one: 4 becomes 3, and 6 (paused while buffering)
     * becomes 5. After completion (7) or error (-1), the player is reset and reopened from
     * dataSource, which passes back through state 1. Any other state does nothing.
     */
    public void resume() {
        if (playState == 4) {
            mediaPlayer.start();
            playState = 3;
            controller.updateState(playState);
        } else if (playState == 6) {
            mediaPlayer.start();
            playState = 5;
            controller.updateState(playState);
        } else if (playState == 7 || playState == -1) {
            mediaPlayer.reset();
            openMediaPlayer();
        }
    }

    /**
     * There are two separate ifs, but the first one leaves state 4 and the second needs 5, so at
     * most one branch runs per call.
     */
    public void pause() {
        if (playState == 3) {
            mediaPlayer.pause();
            playState = 4;
            controller.updateState(playState);
        }
        if (playState == 5) {
            mediaPlayer.pause();
            playState = 6;
            controller.updateState(playState);
        }
    }

    /**
     * Focus is requested once, on first use, with a null listener, so focus changes are not
     * reported back; release abandons it.
     */
    private void ensureAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void ensureMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    private void ensureTextureView() {
        if (textureView == null) {
            textureView = new NiceTextureView(this.context);
            textureView.setSurfaceTextureListener(this);
        }
    }

    /**
     * Removing the view first and then adding it at index 0 keeps it from being added twice and
     * puts it below any other child of videoContainer.
     */
    private void attachTextureView() {
        videoContainer.removeView(textureView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        videoContainer.addView(textureView, 0, params);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (surfaceTexture == null) {
            surfaceTexture = surface;
            openMediaPlayer();
        } else {
            textureView.setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returns false while a texture is kept, so the TextureView does not release it and it can
        // be reused; release() frees it itself.
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Listeners are set before prepareAsync so early prepared, info and error callbacks are not
     * missed. On IOException the error is logged and playState moves to -1, as in the error listener.
     */
    private void openMediaPlayer() {
        // Keep-screen-on is cleared again by the completion listener.
        container.setKeepScreenOn(true);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);

        try {
            mediaPlayer.setDataSource(context.getApplicationContext(), Uri.parse(dataSource));
            // The Surface wraps the kept texture and is built only once; release() clears it so
            // the next open makes a new one.
            if (surface == null) {
                surface = new Surface(surfaceTexture);
            }
            mediaPlayer.setSurface(this.surface);
            mediaPlayer.prepareAsync();
            // State 1 means preparing, and the controller shows the loading tip; onPrepared later
            // moves to 2.
            playState = 1;
            controller.updateState(playState);

        } catch (IOException e) {
            Log.e("MediaTextureView", "MediaTextureView/openMediaPlayer:" + e.toString());
            playState = -1;
            controller.updateState(playState);
        }

    }

    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The texture view is hidden until play() shows it, so videoContainer's cover
            // background stays visible while the video is prepared but not started.
            textureView.setVisibility(View.INVISIBLE);
            playState = 2;
            controller.updateState(playState);
        }
    };
    private OnVideoSizeChangedListener videoSizeListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Example: 1920x1080 gives about 1.78, which the full screen and portrait layouts
            // treat as wider than tall (above 1) and give the 202dp height.
            widthHeightRatio = width / (height * 1.0f);
            textureView.setVideoSize(width, height);
        }
    };

    private OnCompletionListener completionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Clears the keep-screen-on set in openMediaPlayer and hides the texture; from state
            // 7, resume() reopens the player.
            playState = 7;
            controller.updateState(playState);
            container.setKeepScreenOn(false);
            textureView.setVisibility(INVISIBLE);
        }
    };
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // These codes leave playState untouched. Any other error moves to -1, which makes the
            // controller show the error text. Returning true marks the error handled, so the
            // completion listener is not called as well.
            if (what == -38 || what == Integer.MIN_VALUE
                    || extra == -38 || extra == Integer.MIN_VALUE) {
            } else {
                playState = -1;
                controller.updateState(playState);
                textureView.setVisibility(INVISIBLE);
            }
            return true;
        }
    };
    private OnInfoListener infoListener = new OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // 播放信息
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // Rendering start marks the video as playing (3), the state isPlaying checks.
                playState = 3;
                controller.updateState(playState);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                // Buffering that starts while paused (4, or already 6) stays a paused state, 6;
                // otherwise it becomes 5, the state isBuffering checks.
                if (playState == 4 || playState == 6) {
                    playState = 6;
                } else {
                    playState = 5;
                }
                controller.updateState(playState);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                // Buffering end turns 5 back into 3 and 6 back into 4. The second check sees the
                // state the first one left, but 3 never equals 6, so at most one runs.
                if (playState == 5) {
                    playState = 3;
                    controller.updateState(playState);
                }
                if (playState == 6) {
                    playState = 4;
                    controller.updateState(playState);
                }
            }
            return true;
        }
    };

    private OnBufferingUpdateListener bufferingListener = new OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };

    /**
     * Does nothing when already full screen. Moves container out of this view into the activity's
     * content view. videoContainer fills the height when the ratio is above 0 and at most 1;
     * otherwise it gets a centred 202dp band. Example: ratio 0.56 fills the screen, while ratio
     * 1.78 or an unknown 0 gets the band.
     */
    public void enterFullScreen(Activity activity) {
        if (displayMode == 11) {
            return;
        }
        ViewGroup parent = activity.findViewById(Window.ID_ANDROID_CONTENT);
        removeView(container);
        LayoutParams params;
        if (widthHeightRatio > 0) {
            if (widthHeightRatio <= 1) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else {
                params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(getContext(), 202));
            }
        } else {
            params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(getContext(), 202));
        }
        params.gravity = Gravity.CENTER;
        videoContainer.setLayoutParams(params);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        parent.addView(container, containerParams);
        displayMode = 11;
        controller.onScreenModeChanged(displayMode);
    }

    /**
     * Leaving landscape applies the same ratio rule as enterFullScreen, and entering landscape
     * always fills both directions. Any requested orientation other than landscape is treated as
     * portrait and switches to landscape.
     */
    public void toggleOrientation() {
        Activity activity = DiscoverHelper.getActivity(getContext());
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            LayoutParams params;
            if (widthHeightRatio > 0) {
                if (widthHeightRatio <= 1) {
                    params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                } else {
                    params = new LayoutParams(LayoutParams.MATCH_PARENT,
                            DensityUtil.dip2px(getContext(), 202));
                }
            } else {
                params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(getContext(), 202));
            }
            params.gravity = Gravity.CENTER;
            videoContainer.setLayoutParams(params);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            LayoutParams landscapeParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            landscapeParams.gravity = Gravity.CENTER;
            videoContainer.setLayoutParams(landscapeParams);
        }

    }

    /**
     * Reverses enterFullScreen: container goes back into this view with videoContainer filling it,
     * the mode returns to 10, and a landscape request is undone. Returns false, changing nothing,
     * when not in full screen.
     */
    public boolean exitFullScreen() {
        Activity activity = DiscoverHelper.getActivity(getContext());
        if (displayMode == 11) {
            ViewGroup parent = activity.findViewById(Window.ID_ANDROID_CONTENT);
            parent.removeView(container);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            videoContainer.setLayoutParams(params);
            LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(container, containerParams);
            displayMode = 10;
            controller.onScreenModeChanged(displayMode);
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
            }
            return true;
        }
        return false;
    }

    /**
     * Frees things in this order: audio focus, the player, the texture view from the layout, the
     * Surface, then the kept SurfaceTexture. Going back to state 0 lets setupPlayer build a fresh
     * player; dataSource and widthHeightRatio are kept.
     */
    public void release() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
            audioManager = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        videoContainer.removeView(textureView);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        playState = 0;
    }

    /**
     * Full screen is left first so container is back inside this view before the player is
     * released.
     */
    public void destroy() {
        if (isFullScreen()) {
            exitFullScreen();
        }
        displayMode = 10;
        release();
        if (controller != null) {
            controller.reset();
        }
        //释放内存
        Runtime.getRuntime().gc();
    }

    /**
     * The position is in milliseconds and is cast to int because MediaPlayer.seekTo takes an int.
     */
    public void seekTo(long pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) pos);
        }
    }

    /**
     * Returns 0 before setupPlayer or after release, since the manager is null then.
     */
    public int getMaxVolume() {
        if (audioManager != null) {
            return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;
    }

    public int getVolume() {
        if (audioManager != null) {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;
    }

    /**
     * Milliseconds; returns 0 when there is no player.
     */
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    /**
     * Needs a dataSource. Puts a strongly blurred cover on videoContainer and a lightly blurred
     * one on container, so the cover shows around and behind the video area.
     */
    public void loadCovers() {
        if (dataSource == null || container == null) {
            return;
        }
        loadBlurredCover(videoContainer, dataSource);
        loadCover(container, dataSource);
    }

    /**
     * The cover URL replaces the last four characters of the video URL, so ".../a.mp4" becomes
     * ".../a-cover.jpg"; a URL shorter than four characters throws. The image is loaded at screen
     * width by 202dp and centre-cropped before blurring.
     */
    public void loadBlurredCover(View view, String url) {
        Glide.with(getContext())
                .load(url.substring(0, url.length() - 4) + "-cover.jpg")
                .transform(new CenterCrop(), new BlurTransformation(20))
                .into(new CustomTarget<Drawable>(DiscoverHelper.getScreenWidth(getContext()), DensityUtil.dip2px(getContext(), 202)) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        applyCover(resource, transition);
                    }

                    public void applyCover(Drawable resource, Transition<? super Drawable> transition) {
                        if (view != null) {
                            // onLoadCleared is empty, so the background stays set even after Glide
                            // clears the request.
                            view.setBackgroundDrawable(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * Uses the same cover URL rule as loadBlurredCover, but without the centre crop and with the
     * smaller blur argument, and the result becomes the given view's background.
     */
    public void loadCover(View view, String url) {
        Glide.with(getContext())
                .load(url.substring(0, url.length() - 4) + "-cover.jpg")
                .transform(new BlurTransformation(2))
                .into(new CustomTarget<Drawable>(DiscoverHelper.getScreenWidth(getContext()), DensityUtil.dip2px(getContext(), 202)) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        applyCover(resource, transition);
                    }

                    public void applyCover(Drawable resource, Transition<? super Drawable> transition) {
                        if (view != null) {
                            view.setBackgroundDrawable(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }


    public boolean isBuffering() {
        return playState == 5;
    }

    public boolean isPlaying() {
        return playState == 3;
    }

    public boolean isFullScreen() {
        return displayMode == 11;
    }

    /**
     * Lets a caller set the ratio before the size callback arrives, so enterFullScreen and
     * toggleOrientation can pick the height early.
     */
    public void setWidthHeightRatio(float widthHeightRatio) {
        this.widthHeightRatio = widthHeightRatio;
    }
}
