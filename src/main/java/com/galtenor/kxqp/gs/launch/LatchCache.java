/*
 * Keeps one process-wide map from a package name to a CountDownLatch, so code on different threads
 * can reach the same latch by package. getInstance builds the single instance lazily, using
 * double-checked locking on a volatile field. putLatch replaces any latch already stored for that
 * package, and getLatch returns null when none was put.
 */
package com.galtenor.kxqp.gs.launch;

import android.content.Context;

import com.galtenor.kxqp.repository.InfoRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class LatchCache {
    private static volatile LatchCache instance;
    private final Context context;
    private Map<String, CountDownLatch> latches = new ConcurrentHashMap<>();
    private LatchCache(Context context){
        this.context = context;
    }
    public static LatchCache getInstance(Context context){
        if (instance == null){
            synchronized(InfoRepository.class){
                if (instance == null){
                    instance = new LatchCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 缓存型方式
     */
    public CountDownLatch getLatch(String pkg) {
        return latches.get(pkg);
    }

    public void putLatch(String pkg, CountDownLatch latch) {
        latches.put(pkg, latch);
    }
}
