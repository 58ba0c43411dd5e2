/*
 * Base for one authentication round: a random token identifies it in SessionRegistry, result
 * publishes at most one response, and finish retires it.
 */
package com.quick.sdk.passport.auth.session;

import com.zero.support.core.observable.Observable;
import com.zero.support.core.task.Response;

import java.util.UUID;

public abstract class AuthSession<T, V> {

    private boolean active = true;

    private final Observable<Response<V>> result = new Observable<>();

    private final String token = UUID.randomUUID().toString();

    public final boolean isActive() {
        return active;
    }

    public Observable<Response<V>> getResult() {
        return result;
    }

    /**
     * Only the first delivery is published; after it active is false and later responses are
     * dropped.
     */
    public void deliver(Response<V> response) {
        if (active) {
            result.setValue(response);
            active = false;
        }
    }

    public final String getToken() {
        return token;
    }

    /**
     * Also unregisters the token, so later lookups of it return null.
     */
    protected final void finish() {
        active = false;
        onFinish();
        SessionRegistry.removeSession(getToken());
    }

    protected void onFinish() {

    }

}
