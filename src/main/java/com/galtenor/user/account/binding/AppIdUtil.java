package com.galtenor.user.account.binding;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zero.support.core.AppContext;

/**
 * WeChat app id of a package. It is a setting: the meta-data "WX_APP_ID" of that package's
 * manifest; without it the id is empty and WeChat login and pay are not available.
 */
public class AppIdUtil {

    public static String getWxAppId(String packageName) {
        Context context = AppContext.getApplication();
        if (context == null || packageName == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get("WX_APP_ID");
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
