package com.galtenor.kxqp.gs.discover.detail;

import java.lang.ref.WeakReference;

/**
 * Keeps the media detail pages' one playing video: a MediaTextureView tells it when it starts
 * playing, and the video that played before is paused, so two videos never play at once.
 */
public class CommentManager {
    private static final CommentManager INSTANCE = new CommentManager();

    private WeakReference<MediaTextureView> currentPlayer;

    public static CommentManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentPlayer(MediaTextureView player) {
        MediaTextureView previous = currentPlayer == null ? null : currentPlayer.get();
        if (previous != null && previous != player && previous.isPlaying()) {
            previous.pause();
        }
        currentPlayer = new WeakReference<>(player);
        if (listener != null) {
            listener.onPlayerChanged(player);
        }
    }

    /** Told when another video starts playing. */
    public interface Listener {
        void onPlayerChanged(MediaTextureView player);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Pauses the playing video and forgets it (the page reloads or goes out of sight). */
    public void reset() {
        MediaTextureView player = currentPlayer == null ? null : currentPlayer.get();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        currentPlayer = null;
    }

    /**
     * Whether the current video holds the screen: a full-screen video goes back into the page and true is
     * returned (the back press is used up by it); false when no video is full screen.
     */
    public boolean isLoaded() {
        MediaTextureView player = currentPlayer == null ? null : currentPlayer.get();
        return player != null && player.exitFullScreen();
    }
}
