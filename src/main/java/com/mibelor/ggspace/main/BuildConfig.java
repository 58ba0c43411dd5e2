package com.mibelor.ggspace.main;

public final class BuildConfig {
    public static final String[] VESTAPP = {
            "com.mibelor.gspace", "com.mibelor.gspace.b64",
            "com.mibelor.gospace", "com.mibelor.gospace.b64"
    };
}
