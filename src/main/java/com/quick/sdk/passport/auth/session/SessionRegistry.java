/*
 * Process-wide map from session token to session; both methods lock on the map.
 */
package com.quick.sdk.passport.auth.session;

import java.util.HashMap;
import java.util.Map;

public class SessionRegistry {

    private static final Map<String, AuthSession> sessions = new HashMap<String, AuthSession>();

    static final void removeSession(String token) {
        synchronized (sessions) {
            sessions.remove(token);
        }
    }

    public static AuthSession<?, ?> getSession(String token) {
        synchronized (sessions) {
            AuthSession session = sessions.get(token);
            // A session that is not an IntentAuthSession is reported as absent, the same as an
            // unknown token.
            if (session != null && session instanceof IntentAuthSession) {
                return (IntentAuthSession) session;
            }
            return null;
        }
    }
}
