package com.galtenor.kxqp.swipe;

/** Told when the add-games list (platforms/AddGameActivity2) has finished a load. */
public interface SwipeRefreshListener {
    void onLoadFinished();
}
