package com.galtenor.kxqp.report;

/**
 * Sends what the trace log holds when the rankings open (see {@link LogSender}).
 */
public class ConfigSender {
    public static void sendConfig() {
        LogSender.sendLogAndFlush();
    }
}
