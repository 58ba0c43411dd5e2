package com.mibelor.tool;

import android.content.Context;

import java.io.File;

/**
 * The trace log of the app: a file in the app's files folder that com.galtenor.kxqp.report.LogSender
 * sends to the upload address while the log is enabled. Configured once at start
 * through with(context)...build().
 */
public class TraceLog {
    private static volatile TraceLog current;

    private final File file;
    private final boolean enabled;
    private final String uploadUrl;

    private TraceLog(Builder builder) {
        this.file = new File(builder.context.getFilesDir(), "tracelog.txt");
        this.enabled = builder.enabled;
        this.uploadUrl = builder.uploadUrl;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** The configured trace log, or null before build() ran. */
    public static TraceLog get() {
        return current;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public File getFile() {
        return file;
    }

    public static class Builder {
        private final Context context;
        private boolean enabled;
        private String uploadUrl;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
            return this;
        }

        public TraceLog build() {
            current = new TraceLog(this);
            return current;
        }
    }
}
