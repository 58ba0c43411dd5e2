/*
 * Opens private SharedPreferences files: getPrefs fixes the name sp_op_floating, which
 * FloatingLocation uses, and getNamedPrefs takes any name.
 */
package com.zm.floating.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 */
public class FloatingPrefs {

    public static SharedPreferences getPrefs(Context context) {
        return getNamedPrefs(context, "sp_op_floating");
    }

    public static SharedPreferences getNamedPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

}
