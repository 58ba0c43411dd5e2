/*
 * Maps known package names to an app id through a fixed enum table; getAppIdByPackage scans the
 * entries in declaration order and returns the first match.
 */
package com.galtenor.dualaid;

public  enum DualAidApp {

    GSPACE("com.mibelor.gspace", "YOUR_GSPACE_WX_APP_ID"),
    GOSPACE("com.mibelor.gospace", "YOUR_GOSPACE_WX_APP_ID"),
    GSPACE_B64("com.mibelor.gspace.b64", "YOUR_GSPACE_B64_WX_APP_ID"),
    GOSPACE_B64("com.mibelor.gospace.b64", "YOUR_GSPACE_B64_WX_APP_ID"),
    GOGAMES("com.mibelor.gogames", "YOUR_GOSPACE_WX_APP_ID"),
    SPLAY("com.mibelor.splay", "YOUR_SPLAY_WX_APP_ID"),
    HUA_WEI_SPLAY("com.mibelor.liteplay", "YOUR_HUA_WEI_SPLAY_WX_APP_ID"),
    HUA_WEI_PENG_HUI_SPLAY("com.penghui.funplay", "YOUR_HUA_WEI_SPLAY_WX_APP_ID");

    DualAidApp(String pkg, String appId) {
        packageName = pkg;
        this.appId = appId;
    }

    String packageName;
    String appId;

    /**
     * A null or unknown package matches no entry, because equals against null is false, and falls
     * back to GSPACE's id.
     */
    public static String getAppIdByPackage(String packageName) {
        DualAidApp[] values = values();
        for (DualAidApp value : values) {
            if (value.packageName.equals(packageName)) {
                return value.appId;
            }
        }
        return GSPACE.appId;
    }

}
