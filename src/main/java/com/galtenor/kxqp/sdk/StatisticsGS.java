/*
 * Sends user actions as statistics events through StatisticsBuilder. start fixes the id and the
 * first key from the mode, each overload adds its own keys, and build queues the upload on the
 * statistics pool, so every method returns before anything is sent.
 */
package com.galtenor.kxqp.sdk;

import android.content.Context;

/**
 * User-action statistics: each action goes out as one statistics event whose id is the protocol
 * version of its mode (see StatisticsBase), with the mode as first key.
 */
public class StatisticsGS extends StatisticsBase {
    private static final StatisticsGS INSTANCE = new StatisticsGS();

    public static StatisticsGS getInstance() {
        return INSTANCE;
    }

    private StatisticsBuilder start(int mode) {
        // Example: UA_SHARE_TO (101) gives id 102 with priKey1 101; UA_MAIN_GOTO_RANK (99) gives
        // id 101 with priKey1 99.
        return StatisticsBuilder.getInstance().builder().setId(getProtocolVersion(mode)).setPriKey1(mode);
    }

    public void uploadUserAction(Context context, int mode) {
        start(mode).setIntKey0().build(context);
    }

    public void uploadUserAction(Context context, int mode, String text) {
        start(mode).setIntKey0().setStringKey1(text).build(context);
    }

    public void uploadUserAction(Context context, int mode, int action, int value) {
        // Here the caller's value replaces the default count of 1 in int key 0, and action goes
        // into priKey2.
        start(mode).setPriKey2(action).setIntKey0(value).build(context);
    }

    public void uploadUserAction(Context context, int mode, int action, String text) {
        start(mode).setPriKey2(action).setIntKey0().setStringKey1(text).build(context);
    }

    public void uploadUserAction(Context context, int mode, int action, String text, String text2) {
        start(mode).setPriKey2(action).setIntKey0().setStringKey1(text).setStringKey2(text2).build(context);
    }

    public void uploadUserAction(Context context, int mode, int action, String text, int value) {
        start(mode).setPriKey2(action).setIntKey0(value).setStringKey1(text).build(context);
    }
}
