/*
 * Stand-in for the Qiniu cloud storage upload SDK (com.qiniu.android, in the shrunk form the app
 * calls), which no registry serves in this form. No upload server can be reached from here: an
 * upload answers with a failed response, and the app keeps its own error path.
 */
package com.qiniu.android.d;

/**
 * Upload settings: timeout, https, retries and the resumable-upload version.
 */
public class c {
    /** The resumable-upload version the app picks. */
    public static final int b = 2;

    public final int connectTimeout;
    public final boolean useHttps;
    public final boolean useConcurrentResume;
    public final int resumeVersion;
    public final int retryMax;

    private c(a builder) {
        connectTimeout = builder.connectTimeout;
        useHttps = builder.useHttps;
        useConcurrentResume = builder.useConcurrentResume;
        resumeVersion = builder.resumeVersion;
        retryMax = builder.retryMax;
    }

    public static class a {
        private int connectTimeout = 10000;
        private boolean useHttps;
        private boolean useConcurrentResume;
        private int resumeVersion = 1;
        private int retryMax = 1;

        /** Connect timeout in milliseconds. */
        public a a(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public a b(boolean https) {
            useHttps = https;
            return this;
        }

        public a a(boolean concurrentResume) {
            useConcurrentResume = concurrentResume;
            return this;
        }

        public a b(int version) {
            resumeVersion = version;
            return this;
        }

        public a c(int retries) {
            retryMax = retries;
            return this;
        }

        public c a() {
            return new c(this);
        }
    }
}
