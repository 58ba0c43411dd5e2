/*
 * Picks which share platforms from the "platname" string-array resource are shown. An entry is
 * kept only when its app is installed and, for WeChat, when a "<package>_wx_id" string resource
 * also exists. getNames first works out the result length by subtracting dropped entries from the
 * array length, then copies the surviving names in resource order. Entries named facebook or
 * googleplus are dropped in every case, and null is returned when fewer than one would remain.
 */
package com.galtenor.kxqp.share;

import android.content.Context;

import com.galtenor.kxqp.util.InstallChecker;

public class Platform {

    public static String[] getNames(Context context) {
        String[] platenames = context.getResources().getStringArray(
                context.getResources().getIdentifier("platename", "array", context.getPackageName()));
        int len = platenames.length; //共有len个可显示平台
        boolean containQQ = false;
        boolean containGoogle = false;
        boolean containFacebook = false;
        boolean containWechat = false;

        boolean pkgQQ = false;
        boolean pkgWECHAT = false;


        boolean foundCERT = false;

        containQQ = contains(platenames, "qq");
        containGoogle = contains(platenames, "googleplus");
        containFacebook = contains(platenames, "facebook");
        containWechat = contains(platenames, "wechat");

        pkgQQ = (
                InstallChecker.isInstalled(context, "com.tencent.mobileqq")
        ) && containQQ;

        InstallChecker.isInstalled(context, "com.google.android.apps.plus");

        InstallChecker.isInstalled(context, "com.facebook.katana");

        pkgWECHAT = (
                InstallChecker.isInstalled(context, "com.tencent.mm")
        ) && containWechat;

        int id = context.getResources().getIdentifier(context.getPackageName() + "_wx_id", "string", context.getPackageName());

        boolean foundAPPID_WECHAT = (id != 0);
        // Subtracts 2 for WeChat entries when either the app or its id resource is missing.
        // Example: {qq, wechat, wechatmoments, facebook} with QQ installed and WeChat absent gives
        // 4 - 2 - 1 = 1, so the result is {qq}.
        if (containWechat && (!foundAPPID_WECHAT || !pkgWECHAT)) {//应用有微信分享模块，可未发现关键数据
            len -= 2;
            foundCERT = true;
        }

        if (containFacebook) {
            len--;
        }
        if (containGoogle) {
            len--;
        }
        if (containQQ && !pkgQQ) {
            len--;
        }

        if (len < 1) {//至少1个平台
            return null;
        }
        String[] realnames = new String[len];
        int count = 0;
        // Names starting with "wechat" are dropped when foundCERT is set or WeChat is not
        // installed; the checks here are case-insensitive, unlike contains.
        for (String name : platenames) {
            if (!(foundCERT && name.startsWith("wechat"))
                    && !"facebook".equalsIgnoreCase(name)
                    && !"googleplus".equalsIgnoreCase(name)
                    && !(!pkgQQ && "qq".equalsIgnoreCase(name))
                    && !(!pkgWECHAT && name.startsWith("wechat"))
                    ) {
                realnames[count++] = name;
            }
        }
        return realnames;
    }

    /**
     * Exact, case-sensitive match; returns false for a null array or content.
     */
    private static boolean contains(String[] array, String content) {
        if (array == null || content == null) {
            return false;
        }
        for (String value : array) {
            if (value.equals(content)) return true;
        }
        return false;
    }

}
