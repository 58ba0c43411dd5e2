/*
 * Holds four package names in a public static array that callers read directly.
 */
package com.galtenor.app.config;

public final class PackageNameConfig {
    public static final String[] packageNames = new String[]{
            "com.mibelor.gspace",
            "com.mibelor.gspace.b64",
            "com.mibelor.gospace",
            "com.mibelor.gospace.b64"
    };
}
