package com.galtenor.kxqp.gs.launch;

/**
 * Thrown by GameStateFunction's polling to end the wait once the game is ready to be started.
 */
public class GameNotReadyException extends RuntimeException {
    public GameNotReadyException() {
        super("game not ready");
    }
}
