package com.galtenor.kxqp.gs.ui.launch.event;

/**
 * Posted on RxBus when a page opened from the home tab tells the main page that its tab bar
 * changes (AccelerateClickHandler, on opening help and feedback as a tab page). Nothing subscribes
 * to it yet, so the three flags are kept exactly as the poster passes them.
 */
public class MainTabEvent {
    public final boolean first;
    public final boolean second;
    public final boolean third;

    public MainTabEvent(boolean first, boolean second, boolean third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
