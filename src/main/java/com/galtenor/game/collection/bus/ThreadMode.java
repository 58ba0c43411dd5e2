package com.galtenor.game.collection.bus;

/**
 * Thread a subscriber method of EventBus2 runs on.
 */
public enum ThreadMode {
    MainThread,
    Async
}
