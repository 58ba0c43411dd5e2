package com.galtenor.kxqp.report;

/**
 * Sends what the trace log holds when the store loads (see {@link LogSender}).
 */
public class StatSender {
    public static void sendStat() {
        LogSender.sendLogAndFlush();
    }
}
