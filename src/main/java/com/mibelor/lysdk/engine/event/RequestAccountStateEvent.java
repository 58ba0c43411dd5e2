package com.mibelor.lysdk.engine.event;

import com.mibelor.lysdk.LYUser;

/**
 * Asks the login engine (on the SDK's {@link com.mibelor.lysdk.router.EventBus}) to fetch the
 * signed-in user's real-name, age and play-time state before the login is answered.
 */
public class RequestAccountStateEvent {
    private final LYUser user;

    public RequestAccountStateEvent(LYUser user) {
        this.user = user;
    }

    public LYUser getUser() {
        return user;
    }
}
