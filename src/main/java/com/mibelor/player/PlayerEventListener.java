package com.mibelor.player;

/**
 * Told of the player's state changes.
 */
public interface PlayerEventListener {
    /**
     * The first ready state after a start.
     */
    default void onPreparedStart() {
    }

    default void onPlaying() {
    }

    default void onPaused() {
    }

    default void onCompleted() {
    }

    default void onError() {
    }
}
