/*
 * Initializes the ad module once on a background thread. It decides whether ad jars must load from
 * a saved flag, released ad ids and VIP status, and records that choice under "adInitInfo". Two
 * static latches let other threads wait: awaitJarLoad returns once the priority platform jars are
 * loaded, and awaitInit returns when the whole thread ends. Each latch is counted down and then
 * set to null, either inside loadAdJars or in the thread's finally block, so waiters are released
 * even when init fails or the module is absent.
 */
package com.galtenor.kxqp.gs.main;

import android.content.Context;
import android.util.Log;

import com.android.admodule.util.DynamicLoadJarUtils;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.util.AvdsUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.adModule.IAdModule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * 在后台线程初始化广告模块
 */
public class AdInitTask {
    /**
     * Non-null from the start of initAdSdk until its thread ends, so it also serves as the guard
     * against a second concurrent init.
     */
    private static volatile CountDownLatch initLatch;
    /**
     * Released after the priority jars load, or when the thread ends if jar loading was skipped or
     * failed first.
     */
    private static volatile CountDownLatch adJarLatch;

    public static void initAdSdk(final Context context) {
        // A repeated call while an init is still running only logs and returns.
        if (initLatch != null) {
            Log.e("AdInitTask", "run: already call init.");
            return;
        }
        // Both latches are created before the thread starts, so an await call made right after
        // initAdSdk returns already blocks.
        initLatch = new CountDownLatch(1);
        adJarLatch = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    IAdModule adModule = AppJoint.service(IAdModule.class);
                    if (adModule == null) {
                        // Returning here still runs the finally block, which releases both
                        // latches.
                        return;
                    }
                    boolean needLoadJar = false;
                    if (AvdsUtils.getLastInitAdFactory(context)) {
                        //之前初始化了AdFactory，那么需要加载广告Jar
                        needLoadJar = true;
                        // The saved flag is cleared once used, so the next start falls back to the
                        // released-ad and VIP check.
                        AvdsUtils.setInitAdFactory(context, false);
                    } else if (hasReleasedAd(context, adModule) && !UserInfoHelper.getInstance().isVip(context)) {
                        //有广告已释放 且 非VIP 则需要加载广告Jar
                        needLoadJar = true;
                    }
                    Map<String, Object> jarInfo = new HashMap<>();
                    jarInfo.put("needLoadJar", needLoadJar);
                    DynamicLoadJarUtils.putJarInfo("adInitInfo", jarInfo);
                    Log.d("AdInitTask", "init needLoadJar : " + needLoadJar);


                    if (needLoadJar) {
                        loadAdJars(context, adModule);
                        Log.d("AdInitTask", "init loadAdJar finish");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Null when loadAdJars already released it; otherwise this releases waiters
                    // whether the jar step was skipped or threw.
                    if (adJarLatch != null) {
                        adJarLatch.countDown();
                        adJarLatch = null;
                    }
                    if (initLatch != null) {
                        initLatch.countDown();
                        // Clearing the field lets later awaitInit calls return at once and allows
                        // a new initAdSdk call.
                        initLatch = null;
                    }
                }
            }
        }).start();
    }

    private static boolean hasReleasedAd(Context context, IAdModule module) {
        // True if the module reports any of these five ids as released; evaluation stops at the
        // first true.
        return module.isAdReleased(context, 1)
                || module.isAdReleased(context, 2)
                || module.isAdReleased(context, 8)
                || module.isAdReleased(context, 4)
                || module.isAdReleased(context, 9);
    }


    // 加载广告jar包
    private static void loadAdJars(Context context, IAdModule module) {
        //所有支持的平台
        Set<String> allPlats = new HashSet<>();
        //通过plat id 找到jar名称
        for (int platId : AvdsFactory.AD_PLAT_ARRAY) {
            // Collected into a set of jar names, so platforms that share a jar name load it only
            // once.
            allPlats.add(AvdsFactory.getJarNameWithPlatId(platId));
        }
        Map<Integer, String> preLoadPlatMap = new HashMap<>();
        final Integer[] preLoadPlats = new Integer[]{17, 31, 1, 76};
        for (Integer platId : preLoadPlats) {
            preLoadPlatMap.put(platId, AvdsFactory.getJarNameWithPlatId(platId));
        }
        //优先加载这几个平台的jar
        for (Map.Entry<Integer, String> platEntry : preLoadPlatMap.entrySet()) {
            Integer platId = platEntry.getKey();
            // remove doubles as a membership test: a priority id whose jar is not among the
            // supported platforms is skipped, and a loaded jar drops out of the later loop so it
            // is not loaded twice.
            if (allPlats.remove(platEntry.getValue())) {
                module.loadDynamicJarWithAd(context, platId.intValue());
            }
        }
        // Waiters on awaitJarLoad resume here, before the remaining jars load.
        if (adJarLatch != null) {
            adJarLatch.countDown();
            adJarLatch = null;
        }
        //加载剩下的广告jar
        for (String jarName : allPlats) {
            // The remaining jars are loaded by name rather than by id, in HashSet iteration order.
            module.loadDynamicJarWithAd(context, jarName);
        }
    }

    public static void awaitInit() {
        // A null latch means no init is running or it already finished, so the call returns at
        // once instead of blocking.
        if (initLatch != null) {
            try {
                initLatch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void awaitJarLoad() {
        // Blocks only while the priority jars are still pending; returns at once if the latch was
        // already released and cleared.
        if (adJarLatch != null) {
            try {
                adJarLatch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a class name to a platform id by package substring, checked in order; for example
     * "com.kwad.sdk.api.X" gives 76, and an unmatched name gives -1.
     */
    public static int getPlatId(String className) {
        if (className.contains("com.qq.e.comm")) {
            return 17;
        } else if (className.contains("com.baidu.mobads.sdk")) {
            return 1;
        } else if (className.contains("com.bytedance.sdk.openadsdk") || className.contains("com.ss.android.socialbase")) {
            return 71;
        } else if (className.contains("com.kwad.sdk.api")) {
            return 76;
        }

        return -1;
    }
}
