package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.galtenor.kxqp.AppEntry;
import com.galtenor.kxqp.CacheItem;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Turns a configured game (AppEntry) into the cache record and the app model the lists show.
 */
public class AppInfoUtil {

    private static final String TAG = "AppInfoUtil";

    /**
     * Copies the cache fields of the entry into a new CacheItem, so changes to the copy leave the
     * entry as it was.
     */
    public static CacheItem toCacheItem(AppEntry entry) {
        if (entry == null) {
            return null;
        }
        CacheItem item = new CacheItem();
        for (Field field : CacheItem.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(item, field.get(entry));
            } catch (IllegalAccessException e) {
                Log.e(TAG, "toCacheItem: " + field.getName(), e);
            }
        }
        return item;
    }

    public static GaltenorAppInfo toAppInfo(Context context, CacheItem item) {
        if (item == null) {
            return null;
        }
        return AppRepository.getInstance(context).toAppInfoFromGameDetail(item);
    }

    public static CacheItem create(AppEntry entry) {
        return toCacheItem(entry);
    }

    public static GaltenorAppInfo complete(Context context, CacheItem item) {
        return toAppInfo(context, item);
    }

    public static CacheItem convertGameBean(AppEntry entry) {
        return toCacheItem(entry);
    }

    public static GaltenorAppInfo buildAppInfo(Context context, CacheItem item) {
        return toAppInfo(context, item);
    }

    /**
     * Writes the icon of the apk at apkPath as a PNG to iconPath. Returns false when the apk
     * can't be read or the file can't be written.
     */
    public static boolean saveApkIcon(Context context, String apkPath, String iconPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            if (info == null || info.applicationInfo == null) {
                return false;
            }
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            Drawable icon = appInfo.loadIcon(pm);
            Bitmap bitmap = GameUtil.drawableToBitmap(icon);
            if (bitmap == null) {
                return false;
            }
            File file = new File(iconPath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveApkIcon: " + apkPath, e);
            return false;
        }
    }
}
