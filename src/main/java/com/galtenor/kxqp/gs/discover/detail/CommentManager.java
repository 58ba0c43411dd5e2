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
    }
}
