/*
 * Builds and recognizes APK paths that end in a "-1" or "-2" suffix. A priority or version number
 * picks the suffix, and the checks run a regex find anchored at the end of the path.
 */
package com.galtenor.kxqp.util;

import android.text.TextUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApkPathUtil {
    /**
     * 给路径追加后缀：priority 为 1 时追加 -1，否则追加 -2
     */
    public static String appendSuffix(String inputApkPath, int priority){
        StringBuilder sb = new StringBuilder();
        // Only priority 1 gives "-1"; every other value gives "-2", e.g. ("/data/app/x", 0)
        // returns "/data/app/x-2".
        if (priority == 1) {
            sb.append(inputApkPath).append("-1");
        } else {
            sb.append(inputApkPath).append("-2");
        }
        return sb.toString();
    }

    public static boolean matchesSuffixedDir(String apkPath, String target, int version) {
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }

        // Here version 2 picks "-2" and any other value picks "-1". For target "game" and version
        // 2 the regex is "/game-2$", which matches "/a/game-2" but not "/a/game-2/base.apk".
        String regex = File.separator + target;
        if (2 == version) {
            regex += "-2";
        } else {
            regex += "-1";
        }
        regex += "$";
        Pattern compile = Pattern.compile(regex);
        Matcher matcher = compile.matcher(apkPath);
        return matcher.find();

    }

    public static boolean matchesBaseApk(String apkPath, String dirName, int appVersion) {
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }

        String basePath = apkPath;
        // No separator comes before dirName, so it can also match the tail of a longer folder
        // name.
        String regex = dirName;
        if (2 == appVersion) {
            regex += "-2";
        } else {
            regex += "-1";
        }
        regex += File.separator + "base.apk" + "$";
        Pattern compile = Pattern.compile(regex);
        Matcher matcher = compile.matcher(basePath);
        return matcher.find();
    }

}
