/*
 * Reports notification clicks through the shared StatisticsBuilder, with one static method for
 * each click source. Each call sends PriKey1 38000 and the notification id as a string in
 * StringKey1, and sends at once with buildImmediate. PriKey2 tells the sources apart: 1 for
 * manufacturer, 2 for own, 3 for notification center. An id of -1 sends nothing.
 */
package com.android.spush.handle.notification;

import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.sdk.StatisticsBuilder;

public class NotificationStatistics {
    private static final String TAG = "NotificationStatistics";
    public static final String NOTIFICATION_ID = "notification_id";

    /**
     * 厂商通知消息点击数据统计
     */
    public static void handleFromManufacture(Context context, Intent intent) {
        if(intent == null) return;
        // -1 is both the default for an intent without the notification_id extra and the value
        // tested below, so such an intent reports nothing.
        final int id = intent.getIntExtra(NOTIFICATION_ID, -1);
        if(id == -1) return;

        StatisticsBuilder.getInstance().builder()
            .setDescription("厂商通知消息点击")
            .setPriKey1(38000)
            .setPriKey2(1)
            .setStringKey1(id+"")
            .buildImmediate(context);
    }

    /**
     * 自有通知消息点击数据统计
     */
    public static void handleFromCustom(Context context, int id) {
        if(id == -1) return;

        StatisticsBuilder.getInstance().builder()
            .setDescription("自有通知消息点击")
            .setPriKey1(38000)
            .setPriKey2(2)
            .setStringKey1(id+"")
            .buildImmediate(context);
    }

    /**
     * 通知中心通知消息点击数据统计
     */
    public static void handleFromManagerCenter(Context context, int id) {
        if(id == -1) return;

        StatisticsBuilder.getInstance().builder()
            .setDescription("通知中心通知消息点击")
            .setPriKey1(38000)
            .setPriKey2(3)
            .setStringKey1(id+"")
            .buildImmediate(context);
    }
}
