/*
 * A fixed set of package names treated as excluded, plus a check for apps below a given platform
 * level.
 */
package com.galtenor.kxqp.gs.ui.medal.helper;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashSet;

/**
 * 需要排除的应用包名
 */
public class PackageWhitelist {

    /**
     * Filled once in the static block and only read afterwards, matching names exactly.
     */
    private static final HashSet<String> whitelist = new HashSet<>();

    static {
        whitelist.add("com.exce.wv");
        whitelist.add("com.mibelor.android.vending");
        whitelist.add("com.android.vending");
        whitelist.add("com.google.android.gms");
        whitelist.add("com.google.android.gsf");
        whitelist.add("com.google.android.gsf.login");
        whitelist.add("com.google.android.backup");
        whitelist.add("com.google.android.backuptra");
        whitelist.add("com.google.android.backuptransport");
        whitelist.add("com.google.android.play.games");
        whitelist.add("com.android.providers.downloads");
        whitelist.add("com.android.providers.media");
        whitelist.add("com.google.android.instantapps.supervisor");
        whitelist.add("com.hotplaygames.gt");
        whitelist.add("com.mibelor.safetynet");
        whitelist.add("com.mibelor.web");
        whitelist.add("com.mibelor.android.browser");
    }

    public static boolean isExcluded(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            // Null or empty names count as excluded, so they never reach the lookup.
            return true;
        }
        //判断是否在白名单
        return whitelist.contains(pkgName);
    }

    /**
     * 检测安装应用的版本号是否过低
     *
     * @param sdkVersion 检测的应用的版本号
     */
    public static boolean isOldVersion(int sdkVersion) {
        // VERSION_CODES.R is 30, so 29 counts as old and 30 does not.
        return sdkVersion < Build.VERSION_CODES.R;
    }
}
