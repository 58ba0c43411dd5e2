/*
 * Keeps one static in-memory map of string values with their save times, used to tell whether
 * request data is unchanged and recent. cache and its key wrappers store or refresh an entry, then
 * evict stale ones. isFresh and isArticleFresh return true only when the stored value equals the
 * given one and was saved within five minutes, or within one hour for the "article" key. Every
 * caller shares the same HashMap.
 */
package com.galtenor.kxqp.community.helper;

import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * @Dec 定时缓存
 */
public class TimedCacheHelper {
    private static final Map<String, CacheEntry> CACHE = new HashMap<>();

    private static class CacheEntry {
        private String value;
        private long timeMillis;

        public CacheEntry(String value, long timeMillis) {
            this.value = value;
            this.timeMillis = timeMillis;
        }
    }

    /**
     * @param enterArticleJson 文章json
     * @return 一小时内是否刚刚访问 文章
     */
    public static boolean isArticleFresh(String enterArticleJson) {
        // Any cache() call evicts entries older than five minutes, but this one only once it is
        // older than one hour, so the one-hour window holds across writes.
        String key = "article";

        CacheEntry entry = CACHE.get(key);
        if (entry == null) {
            return false;
        }

        // Objects.equals makes a stored null match a null argument, and a null never matches a
        // non-null one.
        boolean jsonFit = Objects.equals(entry.value, enterArticleJson);
        if (!jsonFit) {
            return false;
        }

        long now = System.currentTimeMillis();

        //60 * 60 * 1000
        return now - entry.timeMillis <= DateUtils.HOUR_IN_MILLIS;
    }

    public static boolean isFreshByIndexB(int tabIndex, String enterListCatJson) {
        String key = buildKeyB(tabIndex);
        return isFresh(key, enterListCatJson);
    }


    /**
     * For example, an entry saved at time t is fresh at t+300000 ms and stale at t+300001 ms; a
     * missing key is never fresh.
     */
    public static boolean isFresh(String key, String enterDataJson) {
        CacheEntry entry = CACHE.get(key);
        if (entry == null) {
            return false;
        }

        boolean equals = Objects.equals(entry.value, enterDataJson);
        if (!equals) {
            return false;
        }

        long now = System.currentTimeMillis();

        //300 * 1000
        return now - entry.timeMillis <= DateUtils.MINUTE_IN_MILLIS * 5;
    }


    /**
     * 缓存article
     *
     * @param articleJson article json
     */
    public static void cacheArticle(String articleJson) {
        cache("article", articleJson);
    }


    /**
     * The "A_" and "B_" prefixes keep separate entries for the same tab index; tab 2 uses "A_2"
     * and "B_2".
     */
    public static void cacheByIndexA(int tabIndex, String data) {
        cache(buildKeyA(tabIndex), data);
    }


    public static void cacheByIndexB(int tabIndex, String data) {
        cache(buildKeyB(tabIndex), data);
    }

    public static void cache(String key, String value) {
        CacheEntry cacheEntry = CACHE.get(key);

        long saveMillis = System.currentTimeMillis();

        // An existing entry is updated in place, which resets its save time.
        if (cacheEntry == null) {
            CACHE.put(key, new CacheEntry(value, saveMillis));
        } else {
            cacheEntry.value = value;
            cacheEntry.timeMillis = saveMillis;
        }
        // Eviction runs after each write with a cutoff five minutes before now, so the new entry
        // always survives.
        evictExpired(saveMillis - DateUtils.MINUTE_IN_MILLIS * 5);
    }

    // 驱逐方法
    private static void evictExpired(long minValidTime) {
        Iterator<Map.Entry<String, CacheEntry>> iterator = CACHE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CacheEntry> next = iterator.next();
            CacheEntry value = next.getValue();

            // For the article the cutoff moves back another 55 minutes; at 10:00, ordinary entries
            // saved before 09:55 are removed, and the article only if it was saved before 09:00.
            long limit = "article".equals(next.getKey())
                    ? minValidTime - (DateUtils.HOUR_IN_MILLIS - DateUtils.MINUTE_IN_MILLIS * 5)
                    : minValidTime;
            boolean shouldRemove = value == null || value.timeMillis < limit;
            if (shouldRemove) {
                iterator.remove();
            }
        }
    }

    public static String buildKeyA(int index) {
        return "A_" + index;
    }

    public static String buildKeyB(int index) {
        return "B_" + index;
    }


    /**
     * For example, "B_1" with ["x","y"] gives "B_1[x, y]"; a null list leaves the key unchanged.
     */
    public static String appendListToKey(String key, List<String> requestIds) {
        return key + (requestIds == null ? "" : requestIds.toString());
    }
}
