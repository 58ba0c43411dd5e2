/*
 * Keeps one IndulgenceTimer per openId and package, built from the first request for that pair,
 * and runs each play-time check through it.
 */
package com.mibelor.lysdk.indulgence;

import com.mibelor.lysdk.engine.StubRequest;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {

private Map<String, IndulgenceTimer> sessions = new HashMap<>();


public IndulgenceResult getSession(StubRequest request, long playTime) {

    String openId = request.getOpenId();
    String packageName = request.getPackageName();
    // Example: openId "a" and package "p" share the key "a.p".
    String sessionKey = openId + "." + packageName;
    IndulgenceTimer session = sessions.get(sessionKey);

    if (session == null) {
        session = new IndulgenceTimer(request);
        sessions.put(sessionKey, session);
    }

   return session.checkPlayTime(request, playTime);
}

}
