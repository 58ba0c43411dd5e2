/*
 * Stand-in for the video transcoding library com.hw.videoprocessor (VideoProcessor, in the shrunk
 * form the app calls), which no registry serves. No encoder is driven here: a transcode fails with
 * an exception, and the app then uploads the video as it is.
 */
package com.hw.videoprocessor;

import android.content.Context;

/**
 * Builds a transcode: input and output paths, size, bit rate and a progress listener.
 */
public class e {

    public static a a(Context context) {
        return new a(context);
    }

    public static class a {
        private final Context context;
        private String input;
        private String output;
        private int width;
        private int height;
        private int bitrate;
        private com.hw.videoprocessor.a.i listener;

        a(Context context) {
            this.context = context;
        }

        public a a(String inputPath) {
            input = inputPath;
            return this;
        }

        public a b(String outputPath) {
            output = outputPath;
            return this;
        }

        public a a(int outWidth) {
            width = outWidth;
            return this;
        }

        public a b(int outHeight) {
            height = outHeight;
            return this;
        }

        public a c(int outBitrate) {
            bitrate = outBitrate;
            return this;
        }

        public a a(com.hw.videoprocessor.a.i progressListener) {
            listener = progressListener;
            return this;
        }

        /** Runs the transcode; here it always fails. */
        public void a() throws Exception {
            throw new UnsupportedOperationException("video transcoding not available: " + input + " -> " + output
                    + " (" + width + "x" + height + ", " + bitrate + " bps)");
        }
    }
}
