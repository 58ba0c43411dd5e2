/*
 * Tracks which version of each ad plugin jar is installed and compares it with a built-in table of
 * the newest version, looked up by jar tag or by plate id. Installed versions live in the
 * "ad_config" preferences under "ad_jar_ver_" plus the tag. The int overloads first turn a plate
 * id into a tag through AvdsFactory, so a plate and its tag read the same entry. The isToUpdate
 * methods report an update only when a version was recorded and it is lower than the table value.
 */
package com.android.admodule.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.avds.AvdsFactory;

/**
 * 广告jar更新工具类
 */
public class AdJarUpdateUtil {

    public static boolean isToUpdate(Context context, int plateId) {
        int currentVersion = getCurrentJarVersion(context, plateId);
        // A stored 0 means no version was ever recorded, so the result is false even if the table
        // is higher; e.g. stored 20 against a table value of 23 gives true, while stored 0 gives
        // false.
        boolean toUpdate = getJarVersionByPlatId(plateId) > currentVersion && currentVersion != 0;
        Log.d("AdJarUpdateUtil", "isToUpdate: " + plateId + ", " + toUpdate);
        return toUpdate;
    }

    public static boolean isToUpdateWithJarName(Context context, String jarTag) {
        int currentVersion = getCurrentJarVersion(context, jarTag);
        // Same rule by tag: for "gdtnew", stored 22 gives true because the table holds 23, while
        // stored 23 or 0 gives false.
        boolean toUpdate = getJarVersionByName(jarTag) > currentVersion && currentVersion != 0;
        Log.d("AdJarUpdateUtil", "isToUpdateWithJarName: " + jarTag + ", " + toUpdate);
        return toUpdate;
    }

    public static int getCurrentJarVersion(Context context, int plateId) {
        int ver = getCurrentJarVersion(context, AvdsFactory.getJarNameWithPlatId(plateId));
        Log.d("AdJarUpdateUtil", "getCurrentJarVersion: " + plateId + ", ver =" + ver);
        return ver;
    }

    public static int getCurrentJarVersion(Context context, String jarTag) {
        SharedPreferences preferences = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        // A missing entry reads as 0, which the update checks treat as never installed.
        int jarVer = preferences.getInt("ad_jar_ver_" + jarTag, 0);
        Log.d("AdJarUpdateUtil", "getCurrentJarVersion: " + jarTag + ", ver =" + jarVer);
        return jarVer;
    }

    public static void updateJarVersion(Context context, String jarTag, int jarNewVer) {
        Log.d("AdJarUpdateUtil", "updateJarVersion: " + jarTag + ", " + jarNewVer);
        SharedPreferences preferences = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after already sees the new value.
        preferences.edit().putInt("ad_jar_ver_" + jarTag, jarNewVer).apply();
    }

    /**
     * 通过 jar 包标识获取 jar 最新版本号
     */
    public static int getJarVersionByName(String jarTag) {
        // Unknown or null tags fall through to 0, and TextUtils.equals accepts null, so no tag
        // makes this throw.
        int newJarVersion = 0;
        if (TextUtils.equals(jarTag, "bd")) {
            newJarVersion = 13;
        } else if (TextUtils.equals(jarTag, "gdtnew")) {
            newJarVersion = 23;
        } else if (TextUtils.equals(jarTag, "jrttnew")) {
            newJarVersion = 21;
        } else if (TextUtils.equals(jarTag, "juhe")) {
            newJarVersion = 11;
        } else if (TextUtils.equals(jarTag, "jingdong")) {
            newJarVersion = 15;
        } else if (TextUtils.equals(jarTag, "zm")) {
            newJarVersion = 9;
        } else if (TextUtils.equals(jarTag, "fusion") || TextUtils.equals(jarTag, "tanx")) {
            newJarVersion = 1;
        } else if (TextUtils.equals(jarTag, "ks")) {
            newJarVersion = 2;
        }
        return newJarVersion;
    }

    /**
     * 通过 plateId 获取 jar 最新版本号
     */
    public static int getJarVersionByPlatId(int plateId) {
        // Unlisted ids keep 0, so isToUpdate never reports them; several ids share one value, such
        // as 70, 72, 79, 88, 89 and 90 all giving 15.
        int newJarVersion = 0;
        switch (plateId) {
            case 1:
                newJarVersion = 13;
                break;

            case 17:
                newJarVersion = 23;
                break;

            case 31:
                newJarVersion = 21;
                break;

            case 36:
                newJarVersion = 23;
                break;

            case 48:
                newJarVersion = 2;
                break;

            case 60:
                newJarVersion = 11;
                break;

            case 70:
            case 72:
                newJarVersion = 15;
                break;

            case 71:
                newJarVersion = 21;
                break;

            case 79:
                newJarVersion = 15;
                break;

            case 76:
                newJarVersion = 2;
                break;

            case 81:
            case 82:
            case 83:
                newJarVersion = 1;
                break;

            case 88:
            case 89:
            case 90:
                newJarVersion = 15;
                break;

            case 93:
                newJarVersion = 1;
                break;

            case 28:
                newJarVersion = 9;
                break;
        }
        return newJarVersion;
    }
}
