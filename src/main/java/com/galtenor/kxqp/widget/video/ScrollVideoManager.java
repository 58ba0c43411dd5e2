/*
 * A process-wide singleton holding two PlayerControl slots, primary and secondary. Assigning a
 * different player to a slot releases the previous one first, so each slot holds at most one
 * player. Pausing, resuming and leaving full-screen or tiny mode act only on the primary slot.
 * releaseAll also releases and empties a list of ScrollVideoPlayer instances.
 */
package com.galtenor.kxqp.widget.video;

import com.mibelor.player.PlayerControl;

import java.util.List;

/**
 * 视频播放控制。
 */
public class ScrollVideoManager {

    /**
     * 主要的PlayerControl。
     */
    private PlayerControl primaryPlayer;
    /**
     * 次要的PlayerControl。
     */
    private PlayerControl secondaryPlayer;

    /**
     * Released and emptied by releaseAll; a null or empty list is skipped.
     */
    private List<ScrollVideoPlayer> scrollPlayers;
    private static ScrollVideoManager instance;

    private ScrollVideoManager() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls get the same instance. It lives for
     * the process and keeps its player references until they are released.
     */
    public static synchronized ScrollVideoManager getInstance() {
        if (instance == null) {
            instance = new ScrollVideoManager();
        }
        return instance;
    }

    /**
     * 停止播放并释放全部资源
     */
    public void releaseAll() {
        // Releases the listed players, then the primary and secondary slots.
        if (scrollPlayers != null && scrollPlayers.size() > 0) {
            for (ScrollVideoPlayer player : scrollPlayers) {
                player.release();
            }
            scrollPlayers.clear();
        }
        releasePrimary();
        releaseSecondary();
    }

    public void setPrimaryPlayer(PlayerControl playerControl) {
        // Passing the same instance again does nothing, so re-registering does not stop the
        // current player. Passing null releases the current one and empties the slot.
        if (primaryPlayer != playerControl) {
            releasePrimary();
            primaryPlayer = playerControl;
        }
    }

    public void setSecondaryPlayer(PlayerControl playerControl) {
        if (secondaryPlayer != playerControl) {
            releaseSecondary();
            secondaryPlayer = playerControl;
        }
    }

    /**
     * 主要的PlayerControl暂停播放
     */
    public void pauseCurrent(){
        if (primaryPlayer != null && (primaryPlayer.isPlaying() || primaryPlayer.isBufferingPlaying())) {
            primaryPlayer.pause();
        }
    }

    /**
     * 主要的PlayerControl继续播放
     */
    public void resumeCurrent(){
        // Unlike GameVideoController.resume, a completed player is not restarted here.
        if (primaryPlayer != null && (primaryPlayer.isPaused() || primaryPlayer.isBufferingPaused())) {
            primaryPlayer.restart();
        }
    }

    /**
     * 释放次要的视频播放的全部资源
     */
    public void releaseSecondary() {
        if (secondaryPlayer != null) {
            secondaryPlayer.release();
            secondaryPlayer = null;
        }
    }

    /**
     * 释放主要的PlayerControl全部资源
     */
    public void releasePrimary() {
        if (primaryPlayer != null) {
            primaryPlayer.release();
            primaryPlayer = null;
        }
    }

    /**
     * 释放playerControl，若其为主要的PlayerControl则一并置空
     */
    public void releasePlayer(PlayerControl playerControl) {
        if (playerControl == null) {
            return;
        }
        if (primaryPlayer == playerControl) {
            releasePrimary();
        } else {
            playerControl.release();
        }
    }

    /**
     * 如果当前的primaryPlayer等于playerControl，置primaryPlayer为null
     */
    public void clearIfCurrent(PlayerControl playerControl) {
        if (playerControl == null) {
            return;
        }
        // Forgets the reference without calling release.
        if (playerControl == primaryPlayer) {
            primaryPlayer = null;
        }
    }

    /**
     * 当前播放器处在全屏或小窗口模式时退出该模式，并返回结果
     */
    public boolean isCurrentSpecialMode() {
        // Full screen is checked before tiny mode. A player in neither mode returns false without
        // any call.
        if (primaryPlayer != null) {
            if (primaryPlayer.isFullScreen()) {
                return primaryPlayer.exitFullScreen();
            } else if (primaryPlayer.isTinyScreen()) {
                return primaryPlayer.exitTinyScreen();
            }
        }
        return false;
    }

    /**
     * 播放器处在全屏或小窗口模式时退出该模式，并返回结果
     */
    public static boolean isSpecialMode(PlayerControl playerControl) {
        if (playerControl != null) {
            if (playerControl.isFullScreen()) {
                return playerControl.exitFullScreen();
            } else if (playerControl.isTinyScreen()) {
                return playerControl.exitTinyScreen();
            }
        }
        return false;
    }

}
