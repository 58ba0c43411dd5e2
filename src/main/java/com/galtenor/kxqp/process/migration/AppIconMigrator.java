/*
 * Moves stored app icon files, and the database paths that point to them, in two one-time steps
 * guarded by flags in the sp_total_info preferences. migrate first handles apps whose icon sits on
 * external storage, copying each file to the path VersionManager gives for its package. It then
 * moves .png files from the old third-party resource folder into its icon/ subfolder and points
 * app records and native-import records at the per-package icon path. Both steps save through
 * AppRepository and share copyFile, which copies to a .bak file and renames it into place.
 */
package com.galtenor.kxqp.process.migration;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.permissions.core.PermissionRequest;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppNativeImportWhiteGame;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * <p/>
 * function:应用图标迁移
 */

public class AppIconMigrator {
    private static final String TAG = AppIconMigrator.class.getSimpleName();

    /**
     * checkAppIconPaths runs first, so records it already pointed at their per-package path are
     * skipped later by updateAppIcons, whose equality check finds nothing to change for them.
     */
    public static void migrate(Context context) {
        checkAppIconPaths(context);
        copyAppIcons(context);
    }
    /**
     * 复制应用图标到新的路径下
     *
     * @param context 上下文
     */
    private static void copyAppIcons(Context context) {
        SharedPrefsHelper prefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
        boolean alreadyCheck = prefsHelper.getBoolean("copyAppIconToNewPath", false);
        if (alreadyCheck) {
            Log.d(TAG, "do not need copy game icon.");
            return;
        }
        // The flag is written before any copying, so this step runs at most once even when it
        // returns early below or a copy fails. Files left behind are not retried on later
        // launches.
        prefsHelper.putBoolean2("copyAppIconToNewPath", true);
        String oldIconPath = PathUtil.get3rdResPath(context);//原先保存应用图标的路径
        // oldIconPath is used as a plain string prefix with no separator added, so it must end
        // with one. For example, a base of …/res/ gives …/res/icon/.
        final String newIconPath = oldIconPath + "icon/";//新路径
        File oldDir = new File(oldIconPath);
        File newDir = new File(newIconPath);
        if (!oldDir.exists() || !oldDir.isDirectory()) {
            return;
        }
        File[] files = oldDir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        if (!newDir.exists() || !newDir.isDirectory()) {
            newDir.mkdir();//新路径不存在，创建目录
        }
        // mkdir creates only the last folder level and can fail. If the folder is still not a
        // directory, nothing is copied and no database paths are rewritten.
        if (!newDir.isDirectory()) {
            return;
        }

        List<String> copyNames = new ArrayList<>();
        for (File file : files) {
            String fileName = file.getName();
            // Subdirectories, including icon/ itself, and files without the .png suffix stay where
            // they are.
            if (!file.isDirectory() && fileName.endsWith(".png")) {
                copyNames.add(fileName);//文件并且后缀名是.png的才复制
            }
        }
        Log.d(TAG, "needCopyNames size : " + copyNames.size());
        for (String name : copyNames) {
            String oldSrc = oldIconPath + name;
            boolean result = copyFile(oldSrc, newIconPath + name);
            // copyFile also reports success when the target already exists, so an old file whose
            // target is already present is deleted without being copied.
            if (result) {//拷贝成功后，将原来的目录中的文件删除
                File file = new File(oldSrc);
                file.delete();
                Log.d(TAG, "deleteOldIcon : " + name);
            }
        }
        // Database paths are rewritten after the file loop no matter how many copies succeeded.
        updateAppIcons(context);
        updateNativeImportAppIcons(context);
    }
    private static void updateNativeImportAppIcons(Context context) {
        List<AppNativeImportWhiteGame> games = AppRepository.getInstance(context).getImportWhiteGames();
        if (ListUtil.isEmpty(games)) {
            return;
        }
        String appFileRoot = PathUtil.getDataPkgPath(context);
        List<AppNativeImportWhiteGame> updateList = new ArrayList<>();
        for (AppNativeImportWhiteGame game : games) {
            String iconPath = game.icon_Path;
            String pkgName = game.packageName;
            // Only records whose icon path lies under the app data package root are remapped.
            // Records with an empty path or a path elsewhere keep theirs.
            if (!TextUtils.isEmpty(iconPath) && iconPath.startsWith(appFileRoot) && !TextUtils.isEmpty(pkgName)) {
                String dstFile = VersionManager.getAppIconPath(context, pkgName);
                if (iconPath.equals(dstFile)) {
                    continue;
                }
                game.icon_Path = dstFile;
                updateList.add(game);
            }
        }
        int size = updateList.size();
        // Each changed record is written back separately through addImportWhiteGame. size is
        // captured only for the log line.
        for (AppNativeImportWhiteGame game : updateList) {
            AppRepository.getInstance(context).addImportWhiteGame(game);
        }
        Log.d(TAG, "updateNativeImportApp size : " + size + " apps : " + updateList);
    }


    private static void updateAppIcons(Context context) {
        List<GaltenorAppInfo> dbInfoList = AppRepository.getInstance(context).getAllApps();
        if (ListUtil.isEmpty(dbInfoList)) {
            return;
        }
        List<GaltenorAppInfo> updateList = new ArrayList<>();
        for (GaltenorAppInfo info : dbInfoList) {
            String iconPath = info.getIconPath();
            String pkgName = info.appPackageName;
            // Unlike the native-import pass, any non-empty path is remapped here whatever folder
            // it is in, and all changes are saved in one insertApps call.
            if (!TextUtils.isEmpty(iconPath) && !TextUtils.isEmpty(pkgName)) {
                String dstFile = VersionManager.getAppIconPath(context, pkgName);
                if (iconPath.equals(dstFile)) {
                    continue;
                }
                info.setIconPath(dstFile);
                updateList.add(info);
            }
        }
        int size = updateList.size();
        if (size > 0) {
            AppRepository.getInstance(context).insertApps(updateList);
        }
        Log.d(TAG, "updateAppIcons size : " + size + " apps : " + updateList);
    }

    /**
     * 将保存在外部存储中的游戏图标复制到新的图标路径。
     *
     * @param context 上下文环境
     */
    private static void checkAppIconPaths(Context context) {
        if (!needCheckAppIconPath(context)) {
            Log.d(TAG, "not need check app icon path.");
            return;
        }
        List<GaltenorAppInfo> dbInfoList = AppRepository.getInstance(context).getAllApps();
        if (ListUtil.isEmpty(dbInfoList)) {
            return;
        }
        // VersionManager is given the context before getAppIconPath is called in the loop.
        VersionManager.getInstance().setContext(context);
        List<GaltenorAppInfo> updateList = new ArrayList<>();
        String sdcard = Environment.getExternalStorageDirectory().toString();
        for (GaltenorAppInfo info : dbInfoList) {
            String iconPath = info.getIconPath();
            String pkgName = info.appPackageName;
            // For example, with external storage at /storage/emulated/0, an icon at
            // /storage/emulated/0/a.png is handled, while one under the app's own data folder is
            // skipped.
            boolean isSdcard = !TextUtils.isEmpty(iconPath) && !TextUtils.isEmpty(pkgName) && iconPath.startsWith(sdcard);
            if (!isSdcard) {//只处理保存在外部存储中的图标
                continue;
            }
            String dstFile = VersionManager.getAppIconPath(context, pkgName);
            // A record changes only when the copy succeeds. The file on external storage is not
            // deleted.
            if (copyFile(iconPath, dstFile)) {
                info.setIconPath(dstFile);
                updateList.add(info);
            }
        }
        int size = updateList.size();
        if (size > 0) {
            AppRepository.getInstance(context).insertApps(updateList);
            Log.d(TAG, "updateApps size : " + size + " apps : " + updateList);
        }
    }


    /**
     * 复制文件 此方法只用于迁移应用图标文件
     *
     * @param srcFile 源文件
     * @param dstFile 目标文件
     * @return 复制是否成功
     */
    private static boolean copyFile(String srcFile, String dstFile) {
        File src = new File(srcFile);
        File dst = new File(dstFile);
        boolean srcExist = src.exists();
        boolean result = false;
        // The result is false when the source is missing or unreadable. It is true without any
        // copy when the target already exists.
        if (srcExist && src.canRead()) {
            if (dst.exists()) {
                return true;
            }
            // The copy goes to dstFile plus .bak and is renamed to the final name only afterwards,
            // so the final name never holds a half-written file. If the copy throws, the temporary
            // file is deleted.
            File tmp = new File(dstFile + ".bak");
            try {
                FileUtils.copyFile(src, tmp);
            } catch (Exception e) {
                tmp.delete();
            }
            // A zero-length copy counts as failure, so an empty source file is never migrated. The
            // result is whatever renameTo reports.
            if (tmp.exists() && tmp.length() > 0) {
                result = tmp.renameTo(dst);
                if (!result) {
                Log.d(TAG, "failed in copyFile srcFile : " + srcFile + " dstFile : " + dstFile);
                }
            }
        }
        return result;
    }

    /**
     * The flag is set only when storage is mounted and the read permission is held. A launch that
     * fails either check will check again next time, and once this returns true it never returns
     * true again.
     */
    private static boolean needCheckAppIconPath(Context context) {
        SharedPrefsHelper prefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
        boolean alreadyCheck = prefsHelper.getBoolean("checkedAppIconPath", false);
        if (alreadyCheck) {
            return false;
        }
        if (!GameUtil.getIntance().isExternalStorageMounted()) {
            Log.d(TAG, "needCheckAppIconPath failed : storage do not mounted");
            return false;
        }
        if (!PermissionRequest.hasPermissions(context, "android.permission.READ_EXTERNAL_STORAGE")) {//需要读sd卡权限
            Log.d(TAG, "needCheckAppIconPath failed : can not read storage.");
            return false;
        }
        prefsHelper.putBoolean2("checkedAppIconPath", true);
        return true;
    }
}
