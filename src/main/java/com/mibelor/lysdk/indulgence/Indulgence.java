/*
 * Keeps one IndulgenceEntry per openId and package pair, keyed as openId plus a dot plus package,
 * creating it from the first request seen and passing every later report to it.
 */
package com.mibelor.lysdk.indulgence;

import com.mibelor.lysdk.engine.StubRequest;

import java.util.HashMap;
import java.util.Map;

public class Indulgence {
    private Map<String, IndulgenceEntry> mEntries = new HashMap<>();

    public IndulgenceState report(StubRequest stubRequest, long usedTime) {

        String key = stubRequest.getOpenId() + "." + stubRequest.getPackageName();
        IndulgenceEntry entry = mEntries.get(key);

        if (entry == null) {
            entry = new IndulgenceEntry(stubRequest);
            mEntries.put(key, entry);
        }

        IndulgenceState state = entry.report(stubRequest, usedTime);

        return state;
    }
}
