/*
 * Debounces app launches per package: recordStart stores the launch time, and canStart refuses a
 * new launch within 500 ms of it. canStart records nothing itself, so callers must call
 * recordStart separately.
 */
package com.galtenor.kxqp.data;

import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StartAppIntervalManager {

    private Map<String, Long> startTimes = new ConcurrentHashMap<>();

    private StartAppIntervalManager() {

    }

    private static volatile StartAppIntervalManager instance;

    public static StartAppIntervalManager getInstance() {
        if (instance == null) {
            synchronized (StartAppIntervalManager.class) {
                if (instance == null) {
                    instance = new StartAppIntervalManager();
                }
            }
        }
        return instance;
    }

    public void recordStart(String pkg) {
        if (!StringUtils.isEmpty(pkg)) {
            startTimes.put(pkg, System.currentTimeMillis());
        }
    }

    /**
     * A start recorded at 1000 ms and a check at 1300 ms gives 300, so the result is false; a
     * check at 1600 ms gives 600, so the result is true. A null pkg, no record, or a difference of
     * zero or less also returns true.
     */
    public boolean canStart(String pkg) {
        boolean toStart = true;
        if (pkg != null) {
            Long time = startTimes.get(pkg);
            if (time != null) {
                long timeDifferent = System.currentTimeMillis() - time;
                if (timeDifferent > 0 && timeDifferent < 500) {
                    toStart = false;
                }
            }
        }

        LogUtil2.d("StartAppIntervalManager", " pkg:" + pkg + " toStart:" + toStart);
        return toStart;
    }
}
