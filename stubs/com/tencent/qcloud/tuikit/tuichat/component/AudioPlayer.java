/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: the player of voice messages, of which the app stops playback when a chat closes.
 */
package com.tencent.qcloud.tuikit.tuichat.component;

import android.media.MediaPlayer;

public class AudioPlayer {
    private static final AudioPlayer INSTANCE = new AudioPlayer();
    private MediaPlayer player;

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    /** Stops and frees the voice message being played, if any. */
    public synchronized void stopPlay() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
