package com.android.staticslio.core.helper;

import android.content.Context;

import com.android.staticslio.StatisticsManager;
import com.android.staticslio.bean.StatisticBean;

/** Hands beans and log lines to the named StatisticsManager; null when that class is absent. */
public class StatisticsManagerHelper {
    private final StatisticsManager manager;

    private StatisticsManagerHelper(StatisticsManager manager) {
        this.manager = manager;
    }

    public static StatisticsManagerHelper getInstance(Context context, String managerClass) {
        if (context == null || !StatisticsManager.class.getName().equals(managerClass)) {
            return null;
        }
        return new StatisticsManagerHelper(StatisticsManager.getInstance(context));
    }

    public void upload(StatisticBean bean) {
        manager.upload(bean);
    }

    public void uploadImmediately(StatisticBean bean) {
        manager.uploadBeanSyncImmediate(bean);
    }

    public void uploadLog(int logId, int funId, String content) {
        manager.uploadLog(logId, funId, content);
    }
}
