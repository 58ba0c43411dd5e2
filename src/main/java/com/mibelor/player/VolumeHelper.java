package com.mibelor.player;

import android.content.Context;
import android.media.AudioManager;

/**
 * Reads and sets the media stream volume for the player's swipe-to-adjust gesture.
 */
public class VolumeHelper {
    private final AudioManager audioManager;

    public VolumeHelper(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getCurrentVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setCurrentVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(volume, getMaxVolume())), 0);
    }
}
