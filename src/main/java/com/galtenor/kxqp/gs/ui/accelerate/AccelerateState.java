package com.galtenor.kxqp.gs.ui.accelerate;

/**
 * Stages of a game's acceleration as AccelerateActivity shows them.
 */
public enum AccelerateState {
    PREPARE,
    DOING,
    RESUME,
    HALT,
    FAILURE
}
