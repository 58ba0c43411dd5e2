package com.mibelor.player;

/**
 * Told by a controller when the user changes how playback sounds or starts.
 */
public interface PlayerListener {
    default void onMuteChanged(boolean muted) {
    }

    default void onNeedsStartupChanged(boolean needsStartup) {
    }
}
