package com.galtenor.kxqp.apkparser.bean;

/**
 * What the manifest of an apk says, as far as the app reads it.
 */
public class ApkMeta {
    private final boolean splitRequired;

    public ApkMeta(boolean splitRequired) {
        this.splitRequired = splitRequired;
    }

    /** android:isSplitRequired: the apk runs only together with its split apks. */
    public boolean isSplitRequired() {
        return splitRequired;
    }
}
