/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2.ExoPlayer, shrunk name k) under the member
 * names the app calls; no registry serves these names. It plays through Android's MediaPlayer.
 * Callbacks arrive on the looper of the thread that built the player.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import java.util.ArrayList;
import java.util.List;

public class k {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Player.d> listeners = new ArrayList<>();
    private final List<AnalyticsListener> analyticsListeners = new ArrayList<>();
    private boolean playWhenReady;
    private boolean prepared;
    private int state = Player.STATE_IDLE;
    private long pendingSeekMs = -1;
    private int bufferedPercentage;
    private Surface surface;

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        /** Builds the player. */
        public k a() {
            return new k();
        }
    }

    /** A builder for a player. */
    public static Builder b(Context context) {
        return new Builder(context);
    }

    private k() {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (pendingSeekMs >= 0) {
                mp.seekTo((int) pendingSeekMs);
                pendingSeekMs = -1;
            }
            if (playWhenReady) mp.start();
            setState(Player.STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (!mp.isLooping()) setState(Player.STATE_ENDED);
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferedPercentage = percent);
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) setState(Player.STATE_BUFFERING);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) setState(Player.STATE_READY);
            return false;
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail("MediaPlayer error " + what + "/" + extra);
            return true;
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            AnalyticsListener.a time = new AnalyticsListener.a(SystemClock.elapsedRealtime());
            com.google.android.exoplayer2.video.l size = new com.google.android.exoplayer2.video.l(width, height, 1f);
            for (AnalyticsListener listener : new ArrayList<>(analyticsListeners)) listener.a(time, size);
        });
    }

    private void setState(int newState) {
        state = newState;
        for (Player.d listener : new ArrayList<>(listeners)) listener.a(playWhenReady, state);
    }

    private void fail(String message) {
        prepared = false;
        state = Player.STATE_IDLE;
        PlaybackException error = new PlaybackException(message);
        for (Player.d listener : new ArrayList<>(listeners)) listener.a(error);
    }

    /** Adds a player listener. */
    public void a(Player.d listener) {
        listeners.add(listener);
    }

    /** Adds an analytics listener. */
    public void a(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    /** Sets whether playback goes on once ready. */
    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) mediaPlayer.start();
            else if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        }
        for (Player.d listener : new ArrayList<>(listeners)) listener.a(playWhenReady, state);
    }

    /** Pauses. */
    public void a() {
        a(false);
    }

    /** Renders into the view's surface, now or once it is available. */
    public void a(TextureView view) {
        if (view == null) {
            mediaPlayer.setSurface(null);
            return;
        }
        if (view.isAvailable()) {
            setSurface(view.getSurfaceTexture());
        }
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                setSurface(texture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        AnalyticsListener.a time = new AnalyticsListener.a(SystemClock.elapsedRealtime());
        for (AnalyticsListener listener : new ArrayList<>(analyticsListeners)) {
            listener.a(time, new com.google.android.exoplayer2.decoder.e());
        }
    }

    private void setSurface(SurfaceTexture texture) {
        if (surface != null) surface.release();
        surface = new Surface(texture);
        mediaPlayer.setSurface(surface);
    }

    /** Repeat mode: 0 off, otherwise the item repeats. */
    public void a(int repeatMode) {
        mediaPlayer.setLooping(repeatMode != 0);
    }

    /** Sets the item to play. */
    public void a(u mediaItem) {
        try {
            mediaPlayer.setDataSource(mediaItem.uri);
        } catch (Exception e) {
            fail(String.valueOf(e));
        }
    }

    /** Prepares the set item. */
    public void o() {
        try {
            setState(Player.STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            fail(String.valueOf(e));
        }
    }

    /** Volume, 0 to 1. */
    public void b(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    /** Duration in ms, 0 until prepared. */
    public long w() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /** Position in ms. */
    public long x() {
        if (!prepared) return Math.max(0, pendingSeekMs);
        return mediaPlayer.getCurrentPosition();
    }

    /** Buffered percentage. */
    public int g() {
        return bufferedPercentage;
    }

    /** Seeks to a position in ms. */
    public void a(long positionMs) {
        if (prepared) mediaPlayer.seekTo((int) positionMs);
        else pendingSeekMs = positionMs;
    }

    /** Playback speed. */
    public void a(float speed) {
        if (prepared && Build.VERSION.SDK_INT >= 23 && speed > 0) {
            try {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            } catch (Exception ignored) {
                // The media does not support this speed.
            }
        }
    }

    /** Releases the player. */
    public void t() {
        prepared = false;
        listeners.clear();
        analyticsListeners.clear();
        mediaPlayer.release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
