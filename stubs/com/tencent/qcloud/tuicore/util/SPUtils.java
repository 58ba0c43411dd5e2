/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuicore), the IM UI kit that no registry serves:
 * its SharedPreferences wrapper, one preferences file per name, with the members the app calls.
 */
package com.tencent.qcloud.tuicore.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qcloud.tuicore.TUILogin;

public class SPUtils {

    private final SharedPreferences prefs;

    private SPUtils(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The preferences file of that name, or null before TUILogin has an application context. */
    public static SPUtils getInstance(String name) {
        Context context = TUILogin.getAppContext();
        if (context == null) {
            return null;
        }
        return new SPUtils(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /** The stored text, or "" when there is none. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
