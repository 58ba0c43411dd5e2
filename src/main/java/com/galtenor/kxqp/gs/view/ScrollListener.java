package com.galtenor.kxqp.gs.view;

/**
 * Told each time the watched view scrolls.
 */
public interface ScrollListener {
    void onScroll();
}
