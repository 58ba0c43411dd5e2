/*
 * Stand-in for ExoPlayer's Player (com.google.android.exoplayer2.Player) under the shrunk names the
 * app uses: d is the listener, e a position. No registry serves these names.
 */
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface d {
        /** Playback state changed. */
        default void a(int playbackState) {
        }

        /** Play-when-ready or playback state changed. */
        default void a(boolean playWhenReady, int playbackState) {
        }

        /** Playback failed. */
        default void a(PlaybackException error) {
        }

        /** The position jumped. */
        default void a(e oldPosition, e newPosition, int reason) {
        }
    }

    /** A playback position. */
    final class e {
        public final long positionMs;

        public e(long positionMs) {
            this.positionMs = positionMs;
        }
    }
}
