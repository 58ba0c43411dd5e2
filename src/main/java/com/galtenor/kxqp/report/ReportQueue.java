package com.galtenor.kxqp.report;

import android.util.Pair;

/**
 * The report waiting to go out with the next parameter request (csl and cslo), until the game
 * attribute request has been made and it is flushed.
 */
public class ReportQueue {

    public interface Reporter {
        /** The pending (csl, cslo) pair, or null when nothing waits. */
        Pair<String, String> call();
    }

    private static Pair<String, String> pending;

    public static final Reporter reporter = new Reporter() {
        @Override
        public Pair<String, String> call() {
            synchronized (ReportQueue.class) {
                return pending;
            }
        }
    };

    public static synchronized void flushPendingReport() {
        pending = null;
    }
}
