package com.mibelor.player;

import java.util.Map;

/**
 * What a controller and the scroll manager need from a video player, whatever engine it plays with.
 */
public interface PlayerControl {
    void setDataSource(String url, Map<String, String> headers);

    String getUrl();

    void start();

    void restart();

    void pause();

    void release();

    void seekTo(long time);

    void seekToFraction(float progress);

    void setVolume(int volume);

    int getVolume();

    int getMaxVolume();

    void setSpeed(float speed);

    boolean isIdle();

    boolean isPreparing();

    boolean isPrepared();

    boolean isPlaying();

    boolean isPaused();

    boolean isBufferingPlaying();

    boolean isBufferingPaused();

    boolean isError();

    boolean isCompleted();

    boolean isFullScreen();

    boolean isTinyScreen();

    boolean isNormalScreen();

    long getDuration();

    void enterFullScreen();

    boolean exitFullScreen();

    boolean exitTinyScreen();

    /**
     * Pushes the current buffer, position and duration to the controller.
     */
    void refreshProgress();
}
