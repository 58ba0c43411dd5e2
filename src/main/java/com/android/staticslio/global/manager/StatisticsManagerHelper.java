package com.android.staticslio.global.manager;

import android.content.Context;

import com.android.staticslio.StatisticsManager;

/** Reports the active (basic info) record through the named StatisticsManager, off the caller's thread. */
public class StatisticsManagerHelper {
    private final StatisticsManager manager;

    private StatisticsManagerHelper(StatisticsManager manager) {
        this.manager = manager;
    }

    public static StatisticsManagerHelper getInstance(Context context, String managerClass) {
        return new StatisticsManagerHelper(StatisticsManager.getInstance(context));
    }

    public void reportActive(final String funId, final String optCode, final int entrance, final boolean isNew,
                             final String content, final boolean first) {
        manager.execute(new Runnable() {
            @Override
            public void run() {
                manager.upLoadBasicInfoStaticDataSyncImmediate(funId, optCode, entrance, isNew, content, first);
            }
        });
    }
}
