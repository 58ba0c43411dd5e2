package com.galtenor.kxqp.util;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the package manager describes it.
 */
public class AppInfo2 {
    public String packageName;
    public String label;
    public Drawable icon;
}
