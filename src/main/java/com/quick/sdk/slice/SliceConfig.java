/*
 * Reads plugin settings from a metadata Bundle. At present this is only the required API level
 * under slice.requireApi, which stays 0 when it is absent or cannot be parsed.
 */
package com.quick.sdk.slice;

import android.os.Bundle;

/**
 * 插件配置项
 */
public class SliceConfig {

    public  static String REQUIRE_API_KEY ="slice.requireApi";
    /**
     * 插件所依赖的api
     * 在manifest.xml中如:
     * <meta-data android:name="slice.requireApi" android:value="1"/>
     */
    public int requireApi;

    public SliceConfig(Bundle bundle) {
        if (bundle != null) {
            try {
                // String.valueOf accepts an Integer or a String value, and turns a missing key
                // into "null". parseInt then throws on that, the exception is swallowed, and
                // requireApi keeps its default of 0.
                requireApi = Integer.parseInt(String.valueOf(bundle.get(REQUIRE_API_KEY)));
            } catch (Exception e) {

            }
        }
    }
}
