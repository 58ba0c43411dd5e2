package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * An app's icon as a bitmap: the one the app list holds, else its saved icon file, else the icon
 * the system has for the package; null when there is none.
 */
public class AppIconLoader {

    public static Bitmap loadIcon(GaltenorAppInfo app, Context context) {
        Bitmap icon = app.getAppIcon();
        if (icon == null && app.getIconPath() != null) {
            icon = BitmapFactory.decodeFile(app.getIconPath());
        }
        if (icon == null && context != null && app.getAppPackageName() != null) {
            try {
                Drawable d = context.getPackageManager().getApplicationIcon(app.getAppPackageName());
                icon = BitmapUtil.drawableToBitmap(d);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed on the device: no icon
            }
        }
        return icon;
    }
}
