/*
 * Stand-in for ExoPlayer's playback error (com.google.android.exoplayer2.PlaybackException), which
 * no registry serves with the shrunk member names the app calls.
 */
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {
    public PlaybackException(String message) {
        super(message);
    }
}
