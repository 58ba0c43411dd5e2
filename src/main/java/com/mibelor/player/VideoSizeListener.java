package com.mibelor.player;

/**
 * Told when the size of the playing video is known or changes.
 */
public interface VideoSizeListener {
    void onVideoSizeChanged(int width, int height);
}
