/*
 * Stand-in for ExoPlayer's AnalyticsListener (com.google.android.exoplayer2.analytics) under the
 * shrunk names the app uses: a is the event time.
 */
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {
    /** When an event happened. */
    final class a {
        public final long realtimeMs;

        public a(long realtimeMs) {
            this.realtimeMs = realtimeMs;
        }
    }

    /** The video decoder was enabled. */
    default void a(a eventTime, com.google.android.exoplayer2.decoder.e counters) {
    }

    /** The video size is known or changed. */
    default void a(a eventTime, com.google.android.exoplayer2.video.l videoSize) {
    }
}
