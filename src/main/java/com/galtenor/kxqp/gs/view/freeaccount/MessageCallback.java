package com.galtenor.kxqp.gs.view.freeaccount;

/**
 * Receives the messages a free-account view sends to its page (ScheduleLayout: 0 the queue moved
 * forward, 1 the queued account can be taken).
 */
public interface MessageCallback<T> {
    void onMessage(T message);
}
