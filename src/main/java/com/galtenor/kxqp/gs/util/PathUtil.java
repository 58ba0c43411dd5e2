/*
 * Builds the file-system paths the app uses and creates their folders on demand: recordings,
 * screenshots, plugin and cache folders, obb files, and the per-package download slots that hold
 * game apks. Most paths hang off getDataPkgPath, whose value is computed once and kept in the
 * static path field. Each package has two apk slot folders, numbered 1 and 2 through
 * ApkPathUtil.appendSuffix, under a download or downloadb64 folder. resolveApkPath and its
 * relatives pick the slot opposite to the one recorded for the package. deleteApk, removeOldApk,
 * removeResidualFile and removeBrotherApk remove the other slot, the other architecture's copy or
 * the older base0/base1 layout. Space queries, split-apk base lookups through PlatSdkHelper and
 * repair of a stale source path in resolveSourceApkPath complete the class.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.FileUtil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.data.AssistantAppManager;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ApkPathUtil;
import com.galtenor.kxqp.util.ObbSavePositionControlHelper;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class PathUtil {
    /**
     * Anchored at the end of the string and used with find, so it matches any path ending in
     * base0/base.apk, such as /a/0/com.game/base0/base.apk. deleteApk and removeOldApk use this
     * set of patterns to recognise the older layout, where the apk sits one folder below the
     * package folder.
     */
    public static final Pattern BASE0_APK_PATTERN = Pattern.compile("base0" + File.separator + "base.apk" + "$");
    public static final Pattern BASE1_APK_PATTERN = Pattern.compile("base1" + File.separator + "base.apk" + "$");
    /**
     * Matches a base0 folder written without a trailing separator, e.g. /a/com.game/base0. The
     * pattern below matches /a/com.game/base0/, so a folder path is caught whichever way it was
     * stored.
     */
    public static final Pattern BASE0_DIR_PATTERN = Pattern.compile(File.separator + "base0" + "$");
    public static final Pattern BASE1_DIR_PATTERN = Pattern.compile(File.separator + "base1" + "$");
    public static final Pattern BASE0_DIR_SEPARATOR_PATTERN = Pattern.compile(File.separator + "base0" + File.separator + "$");
    public static final Pattern BASE1_DIR_SEPARATOR_PATTERN = Pattern.compile(File.separator + "base1" + File.separator + "$");

    /**
     * Delegates to the two-argument getApkPath, so the chosen slot folder is emptied before its
     * base.apk path is returned.
     */
    public static String getDefaultApkPath(Context context, String packageName) {
        return getApkPath(context, packageName);
    }

    /**
     * 检测目录是否存在，不存在创建目录
     */
    public static boolean ensureDirectory(String path) {
        // Returns true when the path is already a directory, otherwise whatever mkdirs reports.
        // That is false when a plain file occupies the path or creation fails. Every caller in
        // this class ignores the result.
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        return file.mkdirs();
    }

    /**
     * 获取录制视频的保存目录
     */
    public static String getRecordPath(Context context) {
        // Starts as /<package>/record and gets the external storage root in front only when
        // storage is mounted. When it is not mounted, the folder asked for is /<package>/record at
        // the file-system root.
        String fullPath = File.separator + context.getPackageName() + File.separator + "record";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            fullPath = sdCardDir + fullPath;
        }
        ensureDirectory(fullPath);
        return fullPath;
    }

    public static String getRecordVideoPath(Context context) {
        // The file name joins the current milliseconds, the user id and .mp4, e.g.
        // 123456789_user42.mp4. Two calls for the same user in the same millisecond give the same
        // name.
        String path = getRecordPath(context) + File.separator + System.currentTimeMillis() + "_user" + UserInfoHelper.getInstance().getUserId(context) + ".mp4";
        Log.d("PathUtil", "getRecordVideoPath/path:" + path);
        return path;
    }

    /**
     * 获取截图的保存目录
     */
    public static String getScreencapPath(Context context) {
        // Same rule as getRecordPath, with a screencap folder in place of record.
        String fullPath = File.separator + context.getPackageName() + File.separator + "screencap";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            fullPath = sdCardDir + fullPath;
        }
        ensureDirectory(fullPath);
        return fullPath;
    }

    public static String getCapImagePath(Context context) {
        // Named like the recording file but ending in .jpg, e.g. 123456789_user42.jpg inside the
        // screencap folder.
        String path = getScreencapPath(context) + File.separator + System.currentTimeMillis() + "_user" + UserInfoHelper.getInstance().getUserId(context) + ".jpg";
        Log.d("PathUtil", "getCapImagePath/path:" + path);
        return path;
    }

    /** The app's data folder, as getDataPkgPath gives it. */
    public static String getDataDir(Context context) {
        return getDataPkgPath(context);
    }

    public static String getBasePath(Context context) {
        // Same value as getDataDir: the cached data root, which ends in '/'.
        return getDataPkgPath(context);
    }

    /**
     * 获得插件下载目录的路径
     */
    public static String getPluginPath(Context context, String newPkg) {
        // getDataPkgPath already ends in '/', so this gives <data>/download/.plugin. Only that
        // folder is created; the returned <folder>/<newPkg> entry is left for the caller to
        // create.
        String fileName = getDataPkgPath(context)
                + "download" + File.separator + ".plugin";
        ensureDirectory(fileName);
        fileName += File.separator + newPkg;
        return fileName;
    }

    /**
     * 获得kcptun连接库的路径
     */
    public static String getKcpLibPath(Context context) {
        // The folder <data>/kcp/kcplib is created, but the library file inside it is not. The file
        // name is appended with a literal '/' rather than File.separator.
        String fileName = getDataPkgPath(context)
                + "kcp" + File.separator + "kcplib";
        ensureDirectory(fileName);
        fileName += "/libkcptun_client.so";
        return fileName;
    }

    /**
     * 获取虚拟化常用缓存Path
     */
    public static String getVmPath(Context context) {
        // A literal "tmp/vm" follows File.separator, giving <data>/platformcache/tmp/vm. mkdirs
        // builds the whole chain in one call, and its result is not checked.
        String path = getDataPkgPath(context) + "platformcache" + File.separator + "tmp/vm";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * 获取文件在虚拟化缓存Path里面的路径
     */
    public static String getVmFilePath(Context context, String name) {
        // Every call goes through getVmPath, so the cache folder is created before the name is
        // appended. The named file itself is not created.
        return getVmPath(context) + File.separator + name;
    }

    /**
     * 保存application目录的路径
     */
    private static String path = null;

    /**
     * 获取application目录的路径
     */
    public static String getDataPkgPath(Context context) {
        // The root is computed on the first call only, from that call's Context, and kept in the
        // static path; later calls ignore their context. For a files dir of
        // /data/user/0/com.host/files, the text before the last '/' is kept and a '/' is added
        // back, giving /data/user/0/com.host/.
        if (null == path) {
            StringBuilder builder = new StringBuilder(context.getFilesDir().toString());
            String userPath = builder.substring(0, builder.lastIndexOf("/")) + "/";
            path = userPath;
            LogUtil2.d("PathUtil", "getDataPkgPath path: " + path);
        }
        return path;
    }

    public static String getExternalDataPath(Context context) {
        // Not cached, unlike getDataPkgPath: each call strips the last segment of the external
        // files dir. For example, /storage/emulated/0/Android/data/com.host/files becomes
        // /storage/emulated/0/Android/data/com.host/.
        StringBuilder builder = new StringBuilder(context.getExternalFilesDir(null).toString());
        String userPath = builder.substring(0, builder.lastIndexOf("/")) + "/";
        LogUtil2.d("PathUtil", "getExternalDataPath userPath: " + userPath);
        return userPath;
    }

    /**
     * 获取gameplugs目录
     */
    public static String getGamePluginsPath(Context context, String pkgName) {
        // The root ends in '/' and "/gameplugins/" starts with one, so the text holds '//'.
        // java.io.File collapses the doubled separator when the path is used. Nothing is created.
        return getDataPkgPath(context) + "/gameplugins/" + pkgName;
    }

    /**
     * 获取外部的gameplug目录
     */
    public static String getExternalGamePluginsPath(Context context, String pkgName) {
        // Same doubled-separator form as getGamePluginsPath, based on the external data root.
        // Nothing is created.
        return getExternalDataPath(context) + "/gameplugins/" + pkgName;
    }

    /**
     * 获取obb文件所在目录
     * @param obbPkg 实际的数据是放在这个包名的目录下面
     */
    public static String getObbPath(Context context, String obbPkg) {
        // Two layouts are chosen by ObbSavePositionControlHelper. In the native layout, this app's
        // package name inside its own obb dir is swapped for obbPkg:
        // /storage/emulated/0/Android/obb/com.host with com.game gives
        // /storage/emulated/0/Android/obb/com.game/. replaceAll reads the package name as a regex,
        // so each '.' matches any character. A null obb dir leaves the empty string.
        String obbDir = "";
        if (ObbSavePositionControlHelper.isNativeObbDirEnabled()) {
            File dir = context.getObbDir();
            if (null != dir) {
                obbDir = dir.getAbsolutePath();
                obbDir = obbDir.replaceAll(context.getPackageName(), obbPkg) + "/";
                LogUtil2.d("PathUtil", "getObbPath native obbDir: " + obbDir);
            }
        } else {
            // Fallback layout under a folder named after this app in external storage, e.g.
            // /storage/emulated/0/com.host/0/Android/obb/com.game/. It ends in '/' like the native
            // form.
            obbDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + context.getPackageName()
                    + "/0/Android/obb/"
                    + obbPkg
                    + "/";
            LogUtil2.d("PathUtil", "getObbPath obbDir: " + obbDir);
        }
        return obbDir;
    }

    /**
     * 获取obb文件路径
     * @param pkg 实际的obb数据是放在pkg的目录下面的
     */
    public static String getObbFilePath(Context context, String pkg, String name) {
        // Appends straight onto getObbPath, which ends in '/' in both layouts. The result is <obb
        // dir><name>.obb, or a bare relative <name>.obb when the native obb dir was null.
        return getObbPath(context, pkg) + name + ".obb";
    }

    /**
     * 获取应用数据目录的可用空间
     * @param context
     * @return 可用空间的字节数目
     */
    public static long getDataFreeSpace(Context context) {
        // Measures the volume that holds the cached data root.
        return getStorageUsableSpace(context, getDataPkgPath(context));
    }

    /**
     * 获取指定路径的可用空间
     * @param filePath 文件路径
     * @return 可用空间的字节数目
     */
    public static long getStorageUsableSpace(Context context, String filePath) {
        // Returns 0 for an empty path or one that does not exist; otherwise it returns the usable
        // byte count. Total and free are gathered only for the log line.
        long freeSpace = 0;
        long totalSpace = 0;
        long usableSpace = 0;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                // From API 9 onward the File space queries are used. Below that, StatFs block
                // counts are multiplied by the block size. A failure there is caught and leaves
                // all three values at 0.
                if (Build.VERSION.SDK_INT >= 9) {
                    totalSpace = file.getTotalSpace();
                    freeSpace = file.getFreeSpace();
                    usableSpace = file.getUsableSpace();
                } else {
                    StatFs stat = null;
                    try {
                        stat = new StatFs(filePath);
                        int nBlocSize = stat.getBlockSize();
                        int nTotalBlocks = stat.getBlockCount();
                        int nFreeBlocks = stat.getFreeBlocks();
                        int nAvailaBlocks = stat.getAvailableBlocks();

                        // Example: 4096-byte blocks with 1000 available blocks give 4,096,000
                        // usable bytes.
                        totalSpace = nBlocSize * nTotalBlocks;
                        freeSpace = nFreeBlocks * nBlocSize;
                        usableSpace = nAvailaBlocks * nBlocSize;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                LogUtil2.d("size", "Path [" + filePath + "] info: total = "
                        + FileSizeUtil.formatSizeInEnglish(context, totalSpace) + ", free = "
                        + FileSizeUtil.formatSizeInEnglish(context, freeSpace) + ", usable = "
                        + FileSizeUtil.formatSizeInEnglish(context, usableSpace));
                return usableSpace;
            }
        }
        return 0;
    }

    /**
     * 删除app中存放的下载软件目录中内容
     */
    public static void deleteApk(Context context, String packageName, String savePath) {
        // Stops on an empty savePath. It also stops on a /data/app path that does not contain this
        // app's package name, so such apks are left alone. Otherwise the game data is cleared, the
        // folder that owns the apk is deleted according to the layout the path matches, and
        // removeResidualFile runs last, even when savePath no longer exists.
        LogUtil2.d("PathUtil", "deleteApk pkg: " + packageName + " pkgpath:" + savePath);
        if (TextUtils.isEmpty(savePath)) {
            return;
        }
        if (savePath.contains("/data/app") && !savePath.contains(context.getPackageName())) {
            return;
        }
        if (!TextUtils.isEmpty(savePath)) {
            try {
                // Data is cleared before any files go. An exception here is printed and deletion
                // continues.
                PlatSdkHelper.clearGameData(context, packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        File file = new File(savePath);
        if (file.exists()) {
            boolean base0Match = BASE0_APK_PATTERN.matcher(savePath).find();
            boolean base1Match = BASE1_APK_PATTERN.matcher(savePath).find();
            boolean base0Match_Dir = BASE0_DIR_PATTERN.matcher(savePath).find();
            boolean base1Match_Dir = BASE1_DIR_PATTERN.matcher(savePath).find();
            boolean base0Match_Dir_separator = BASE0_DIR_SEPARATOR_PATTERN.matcher(savePath).find();
            boolean base1Match_Dir_separator = BASE1_DIR_SEPARATOR_PATTERN.matcher(savePath).find();
            LogUtil2.d("PathUtil", "deleteApk base0Match: " + base0Match + " base1Match: " + base1Match + " base0Match_Dir:" + base0Match_Dir + " base1Match_Dir:" +
                    base1Match_Dir + " base0Match_Dir_separator:" + base0Match_Dir_separator + " base1Match_Dir_separator:" + base1Match_Dir_separator);
            // Old layout, file form. For .../0/com.game/base0/base.apk the grandparent
            // .../0/com.game is deleted, which takes base0 and base1 with it.
            if (base0Match || base1Match) {
                //上一级
                if (null != file.getParentFile() && null != file.getParentFile().getParentFile()) {
                    FileUtil.deleteFile(file.getParentFile().getParentFile().getAbsolutePath());
                }
            } else if (base0Match_Dir || base1Match_Dir
                    || base0Match_Dir_separator || base1Match_Dir_separator) {
                // Old layout, folder form. File drops a trailing separator, so both
                // .../com.game/base0 and .../com.game/base0/ have .../com.game as parent, and that
                // folder is deleted.
                if (null != file.getParentFile()) {
                    FileUtil.deleteFile(file.getParentFile().getAbsolutePath());
                }
            } else {
                // Slot layout, slot 1 or 2. For a base.apk file its slot folder is deleted; for
                // the slot folder itself, that folder is deleted. A path that matches none of the
                // forms leaves all files in place.
                if (ApkPathUtil.matchesSuffixedDir(savePath, packageName, 1) || ApkPathUtil.matchesSuffixedDir(savePath, packageName, 2)
                        || ApkPathUtil.matchesBaseApk(savePath, packageName, 1) || ApkPathUtil.matchesBaseApk(savePath, packageName, 2)) {
                    FileUtil.deleteFile(file.isFile() ? file.getParentFile().getAbsolutePath() : savePath);
                }
            }
        }
        // Runs even when no folder was deleted above, so copies left under the other architecture
        // are still cleaned.
        removeResidualFile(context, packageName, savePath);
    }

    /**
     * 删除残留文件(同一个游戏的64位和32位)
     */
    public static void removeResidualFile(Context context, String pkg, String savePath) {
        // Builds four roots to delete: the old-style <download|downloadb64>/0/<pkg>/ folder and
        // the slot-1 folder, for each architecture. The 32-bit roots contain download/0/, which is
        // not a substring of downloadb64/0/, so the contains tests below can tell the
        // architectures apart.
        if (!TextUtils.isEmpty(savePath) && !TextUtils.isEmpty(pkg)) {
            LogUtil2.d("PathUtil", "removeResidualFile enter pkg:" + pkg + "  path:" + savePath);
            String splitRoot64 = getDownloadDirForPkg(context, pkg, true);
            String splitRoot32 = getDownloadDirForPkg(context, pkg, false);
            String splitRoot64New = getDownloadApkPathByType(context, pkg, true, 1);
            String splitRoot32New = getDownloadApkPathByType(context, pkg, false, 1);
            // A path inside the assistant app's package removes all four roots, both architectures
            // and both layouts, then returns.
            if (savePath.contains(AssistantAppManager.getInstance(context).getAssistantPackageName(context))) {
                File otherFileNew = new File(splitRoot32);
                if (otherFileNew.exists()) {
                    LogUtil2.d("PathUtil", "removeResidualFile 32 otherFile: " + otherFileNew.getAbsolutePath());
                    FileUtil.deleteFile(otherFileNew.getAbsolutePath());
                }
                File otherFileNew64 = new File(splitRoot64);
                if (otherFileNew64.exists()) {
                    LogUtil2.d("PathUtil", "removeResidualFile 64 otherFile: " + otherFileNew64.getAbsolutePath());
                    FileUtil.deleteFile(otherFileNew64.getAbsolutePath());
                }
                File otherFile = new File(splitRoot32New);
                if (otherFile.exists()) {
                    LogUtil2.d("PathUtil", "removeResidualFile 32 otherFileNew: " + otherFile.getAbsolutePath());
                    FileUtil.deleteFile(otherFile.getAbsolutePath());
                }
                File otherFile64 = new File(splitRoot64New);
                if (otherFile64.exists()) {
                    LogUtil2.d("PathUtil", "removeResidualFile 64 otherFileNew: " + otherFile64.getAbsolutePath());
                    FileUtil.deleteFile(otherFile64.getAbsolutePath());
                }
                return;
            }
            // A path under either 64-bit slot or the 64-bit old root removes the 32-bit old root
            // and the 32-bit slot 1. The slot-2 folders are only used to recognise the
            // architecture and are not deleted here. A path matching neither architecture deletes
            // nothing.
            if (savePath.contains(splitRoot64) || savePath.contains(splitRoot64New)
                    || savePath.contains(getDownloadApkPathByType(context, pkg, true, 2))) {
                File otherFileNew = new File(splitRoot32);
                if (otherFileNew.exists()) {
                    LogUtil2.d("PathUtil", "removeResidualFile 32 otherFile: " + otherFileNew.getAbsolutePath());
                    FileUtil.deleteFile(otherFileNew.getAbsolutePath());
                }
                File otherFileNew32 = new File(splitRoot32New);
                if (otherFileNew32.exists()) {
                    LogUtil2.d("PathUtil", "removeResidualFile 32 otherFileNew: " + otherFileNew32.getAbsolutePath());
                    FileUtil.deleteFile(otherFileNew32.getAbsolutePath());
                }
            } else if (savePath.contains(splitRoot32) || savePath.contains(splitRoot32New)
                    || savePath.contains(getDownloadApkPathByType(context, pkg, false, 2))) {
                File otherFileNew64 = new File(splitRoot64);
                if (otherFileNew64.exists()) {
                    LogUtil2.d("PathUtil", "removeResidualFile 64 otherFile: " + otherFileNew64.getAbsolutePath());
                    FileUtil.deleteFile(otherFileNew64.getAbsolutePath());
                }
                File otherFileNew64New = new File(splitRoot64New);
                if (otherFileNew64New.exists()) {
                    LogUtil2.d("PathUtil", "removeResidualFile 64 otherFileNew: " + otherFileNew64New.getAbsolutePath());
                    FileUtil.deleteFile(otherFileNew64New.getAbsolutePath());
                }
            }
        }
    }

    /**
     * 获取获取apk存放的目录路径
     * @param context
     * @return
     */
    public static String getApkDirPath(Context context) {
        // A hidden folder named after this app at the external storage root, e.g.
        // /storage/emulated/0/.com.host/apk/, ending in '/'. It is created when missing.
        String sdPath = Environment.getExternalStorageDirectory().getPath() + "/."
                + context.getPackageName() + "/apk/";
        File file = new File(sdPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return sdPath;

    }

    /**
     * 获取对应包名的临时apk路径
     * @param context
     * @param pkg
     * @return
     */
    public static String getTempApkPath(Context context, String pkg) {
        // Creates only the <apk dir>/<pkg>/ folder; temp.apk itself is not created. Every package
        // therefore gets one fixed temporary file name, and a second call for it returns the same
        // path.
        String filePath = getApkDirPath(context) + pkg + "/temp.apk";
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return filePath;
    }

    /**
     * 获取type的存放路径
     * @param context
     * @param fileName
     * @return
     */
    public static String getGameResTypePath(Context context, String fileName) {
        // The gameType folder is created once; the named file is returned as an absolute path
        // without being created.
        String path = getDataPkgPath(context) + "game_res/gameType/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * 外部迁移时期使用
     */
    public static String getMigrateTempDataPath() {
        // A fixed hidden folder at the external storage root that does not depend on the context
        // or this app's package. The single mtemp.data file name is reused for every call.
        String sdPath = Environment.getExternalStorageDirectory().getPath() + "/.com.mibelor.gspace/migrate/";
        File file = new File(sdPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return sdPath + "mtemp.data";
    }

    /**
     * 需要安装到虚拟中的游戏文件
     */

    public static String getMigrateTempApkPath(String name) {
        // One subfolder per name under the same migrate folder, each holding mtemp.apk. The
        // subfolder is created; the apk is not.
        String sdPath = Environment.getExternalStorageDirectory().getPath() + "/.com.mibelor.gspace/migrate/" + name + "/";
        File file = new File(sdPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return sdPath + "mtemp.apk";
    }

    /**
     * 返回第三方游戏资源总路径
     */
    public static String get3rdResPath(Context context) {
        // Relative to the cached data root, which already ends in '/'. Nothing is created here.
        return getDataPkgPath(context) + "game_res/3rd/";
    }

    /**
     * 返回游戏图标路径
     */
    public static String getIconPath(Context context, String pkg) {
        // e.g. <data>/game_res/3rd/icon/com.game.png. The icon folder is not created here.
        return get3rdResPath(context) + "icon/" + pkg + ".png";
    }

    /**
     * 返回游戏的apk所存放的目录并创建
     */
    public static String getApkAbstractPath(Context context, String pkg) {
        // Calls the clearing getApkPath, so the chosen slot is emptied. Cutting at the last '/'
        // drops base.apk and leaves the slot folder. The slot folder and its parent are then made
        // executable for every user (ownerOnly false), so other processes can traverse into them.
        String path = getApkPath(context, pkg);
        String userPath = path.substring(0, path.lastIndexOf("/"));
        LogUtil2.d("PathUtil", "getApkAbstractPath userPath: " + userPath);
        ensureDirectory(userPath);
        File parentFile = new File(userPath);
        if (Build.VERSION.SDK_INT >= 9) {
            parentFile.setExecutable(true, false);
            if (null != parentFile.getParentFile()) {
                parentFile.getParentFile().setExecutable(true, false);
            }
        }
        return userPath;
    }

    public static String getOldCurrentApkPath(Context context, String pkgName) {
        // 判断base0中是否存在
        String newPath = getCurrentDirRoot(context, pkgName) + "base0" + File.separator + "base.apk";
        File file = new File(newPath);
        if (!file.exists()) {
            newPath = getCurrentDirRoot(context, pkgName) + "base1" + File.separator + "base.apk";
        }
        LogUtil2.d("PathUtil", "getCurrentApkParentPathOld apkPath: " + newPath);
        return newPath;
    }

    public static String getCurrentApkParentPath(Context context, String pkgName) {
        // Returns slot 1 if its folder exists, otherwise slot 2, which is not checked. Nothing is
        // created at the slot level.
        String newPath = getApkDownloadDirRoot(context, pkgName, 1);
        File file = new File(newPath);
        if (!file.exists()) {
            newPath = getApkDownloadDirRoot(context, pkgName, 2);
        }
        LogUtil2.d("PathUtil", "getCurrentApkParentPath apkPath: " + newPath);
        return newPath;
    }

    public static String getAnotherApkParentPath(Context context, String pkgName, String compare) {
        // Returns slot 2 only when compare contains the slot-1 folder path. An empty or null
        // compare, or a path anywhere else, gives slot 1.
        String firstNew = getApkDownloadDirRoot(context, pkgName, 1);
        if (!TextUtils.isEmpty(compare) && compare.contains(firstNew)) {
            firstNew = getApkDownloadDirRoot(context, pkgName, 2);
        }
        LogUtil2.d("PathUtil", "getAnotherApkParentPathNew apkPath: " + firstNew);
        return firstNew;
    }

    /**
     * 获取游戏的apk完整路径
     * path 为 apk存放路径/base.apk
     */
    public static String getApkPath(Context context, String pkg) {
        // Clears the chosen slot and returns its base.apk path.
        return resolveApkPath(context, pkg, true, true);
    }

    /**
     * The recorded path comes from AppRepository. A recorded slot-1 folder or slot-1 base.apk
     * gives slot 2; any other recorded path gives slot 1. That way the slot named by the record is
     * not the one chosen, and so not the one cleared.
     */
    public static String resolveApkPath(Context context, String pkg, boolean ensureFreePath, boolean withBaseApk) {
        String path = "";
        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
        if (appInfo != null) {
            path = appInfo.getPath();
        }

        String requireBasePath;
        if (!TextUtils.isEmpty(path)) {
            File checkFile = new File(path);
            if (checkFile.isDirectory()) {
                if (ApkPathUtil.matchesSuffixedDir(path, pkg, 1)) {
                    requireBasePath = getApkDownloadDirRoot(context, pkg, 2);
                } else {
                    requireBasePath = getApkDownloadDirRoot(context, pkg, 1);
                }
            } else {
                if (ApkPathUtil.matchesBaseApk(path, pkg, 1)) {
                    requireBasePath = getApkDownloadDirRoot(context, pkg, 2);
                } else {
                    requireBasePath = getApkDownloadDirRoot(context, pkg, 1);
                }
            }
        } else {
            // No record: slot 1 is used unless its folder already exists, in which case slot 2 is
            // used even if it exists too.
            requireBasePath = getApkDownloadDirRoot(context, pkg, 1);
            File checkFile = new File(requireBasePath);
            if (checkFile.exists()) {
                requireBasePath = getApkDownloadDirRoot(context, pkg, 2);
            }
        }
        // The slot is created, then emptied only when ensureFreePath is set. withBaseApk decides
        // between <slot>/base.apk and the bare slot folder.
        ensureDirectory(requireBasePath);
        if (ensureFreePath) {
            FileUtil.clearDirectory(requireBasePath);
        }
        if (withBaseApk) {
            return requireBasePath + File.separator + "base.apk";
        }
        return requireBasePath;
    }

    public static String getApkPathParent(Context context, GaltenorAppInfo info) {
        String path = "";
        String parent = null;
        // Makes the same slot choice as resolveApkPath, based on the given info. It does not check
        // the disk, create anything or clear anything. With no recorded path it picks slot 1 even
        // if that folder exists. Returns null when StringUtils reports the package name empty.
        if (!StringUtils.isEmpty(info.getAppPackageName())) {

            LogUtil2.d("PathUtil", "getApkPathParent dir");
            if (!TextUtils.isEmpty(info.getPath())) {
                File checkFile = new File(info.getPath());
                if (checkFile.isDirectory()) {
                    if (ApkPathUtil.matchesSuffixedDir(info.getPath(), info.getAppPackageName(), 1)) {
                        path = getApkDownloadDirRoot(context, info.getAppPackageName(), 2) + File.separator + "base.apk";
                    } else {
                        path = getApkDownloadDirRoot(context, info.getAppPackageName(), 1) + File.separator + "base.apk";
                    }
                } else {
                    if (ApkPathUtil.matchesBaseApk(info.getPath(), info.getAppPackageName(), 1)) {
                        path = getApkDownloadDirRoot(context, info.getAppPackageName(), 2) + File.separator + "base.apk";
                    } else {
                        path = getApkDownloadDirRoot(context, info.getAppPackageName(), 1) + File.separator + "base.apk";
                    }
                }

            } else {
                path = getApkDownloadDirRoot(context, info.getAppPackageName(), 1) + File.separator + "base.apk";
            }

            // The path is built with base.apk and its parent is taken, so the result is the slot
            // folder itself.
            parent = new File(path).getParent();
            LogUtil2.d("PathUtil", "getApkPathParent----parent:" + parent);
        }

        LogUtil2.d("PathUtil", "getApkPathParent parent = " + parent + ", appInfo = " + info);
        return parent;
    }

    /**
     * 返回完整的base.apk路径，并创建其所在目录
     */
    public static String getFreeInstallApkPath(Context context, String packageName) {
        // Always uses slot 1 under free.install. Because the root ends in '/', the path holds '//'
        // before free.install. The folder is created; base.apk is not.
        String path_dir = getDataPkgPath(context) + File.separator + "free.install" + File.separator + ApkPathUtil.appendSuffix(packageName, 1);
        ensureDirectory(path_dir);
        return path_dir + File.separator + "base.apk";
    }

    public static String getVideoCachePath(Context context, String newPkg) {
        // Creates <data>/cache/video (with a doubled separator after the root). The returned
        // per-package entry is not created.
        String fileName = getDataPkgPath(context) + File.separator + "cache/video";
        ensureDirectory(fileName);
        fileName += File.separator + newPkg;
        return fileName;
    }

    /**
     * 排行榜缓存路径
     */
    public static String getRankCachePath(Context context, int type, int rankType, String activityId, boolean isVipUser) {
        // Each argument becomes one folder level, in the order vip flag, activity id, rank type,
        // type. For example, true, a7, 2 and 1 give <data>/rank/cache/true/a7/2/1/rank.ds. A null
        // activityId becomes a folder literally named null.
        StringBuilder builder = new StringBuilder();
        builder.append(getDataPkgPath(context)).append(File.separator)
                .append("rank/cache").append(File.separator)
                .append(isVipUser).append(File.separator)
                .append(activityId).append(File.separator)
                .append(rankType).append(File.separator)
                .append(type);
        String fileName = builder.toString();
        ensureDirectory(fileName);
        fileName += File.separator + "rank.ds";
        return fileName;
    }

    /**
     * getApkPathDeltaDir
     * 获取增量更新 apk 父目录
     */
    public static String getApkPathDeltaDir(Context context, String packageName) {
        // The first InitialData entry with this package wins. Both matchesBaseApk and
        // matchesSuffixedDir are tested.
        String path = "";
        String path_dir;
        // Reads the in-memory app list from InitialData, not AppRepository as resolveApkPath does.
        ArrayList<GaltenorAppInfo> result = InitialData.getInstance(context).getAppInfos();
        for (int i = 0; i < result.size(); i++) {
            GaltenorAppInfo appInfo = result.get(i);
            if (TextUtils.equals(packageName, appInfo.getAppPackageName())) {
                // 获取路径
                path = appInfo.getPath();
                break;
            }
        }
        // A recorded slot 1 gives slot 2; anything else, or no record, gives slot 1. Unlike
        // resolveApkPath, an existing slot 1 with no record is still chosen. The slot is created
        // but not cleared.
        if (!TextUtils.isEmpty(path)) {
            if (ApkPathUtil.matchesBaseApk(path, packageName, 1) || ApkPathUtil.matchesSuffixedDir(path, packageName, 1)) {
                path_dir = getApkDownloadDirRoot(context, packageName, 2);
            } else {
                path_dir = getApkDownloadDirRoot(context, packageName, 1);
            }
        } else {
            path_dir = getApkDownloadDirRoot(context, packageName, 1);
        }
        path = path_dir;
        // The absolute form is created, while the string as built is returned. Both are the same
        // when the data root is absolute.
        String absolutePath = new File(path).getAbsolutePath();
        ensureDirectory(absolutePath);
        LogUtil2.d("PathUtil", "getApkPathDeltaDIR path_dir = " + absolutePath);
        return path;
    }

    public static String getApkDeltaPath(Context context, String packageName, int versionCode) {
        String dir = getApkPathDeltaDir(context, packageName);
        // e.g. com.game at versionCode 120 gives <slot>/com.game.120.apk.delta. Only the slot
        // folder is created.
        String path = dir + File.separator + packageName + "." + versionCode + ".apk.delta";
        return new File(path).getAbsolutePath();
    }

    /**
     * 获取分包下载的路径
     *
     * @param context            上下文
     * @param pkg                包名
     * @param name               分包名
     * @param versionCode        版本号
     */
    public static String getSplitApkPath(Context context, String pkg, String name, int versionCode) {
        String path = "";
        String file_split = "";
        String path_dir;
        // Chooses the slot with the same rule as getApkPathDeltaDir: the first matching
        // InitialData entry, slot 2 if it is recorded in slot 1, otherwise slot 1.
        ArrayList<GaltenorAppInfo> result = InitialData.getInstance(context).getAppInfos();
        for (int i = 0; i < result.size(); i++) {
            GaltenorAppInfo appInfo = result.get(i);
            if (TextUtils.equals(pkg, appInfo.getAppPackageName())) {
                // 获取路径
                path = appInfo.getPath();
                break;
            }
        }
        LogUtil2.d("PathUtil", "getApkPath dir");
        if (!TextUtils.isEmpty(path)) {
            if (ApkPathUtil.matchesBaseApk(path, pkg, 1) || ApkPathUtil.matchesSuffixedDir(path, pkg, 1)) {
                path_dir = getApkDownloadDirRoot(context, pkg, 2) + File.separator;
            } else {
                path_dir = getApkDownloadDirRoot(context, pkg, 1) + File.separator;
            }
        } else {
            path_dir = getApkDownloadDirRoot(context, pkg, 1) + File.separator;
        }
        // e.g. com.game, version 120 and split name abc give <slot>/com.game.120.split.abc.apk.
        // The parent is created; the split file is not.
        file_split = path_dir + pkg + "." + String.valueOf(versionCode) + ".split." + name + ".apk";
        String parentPath = new File(file_split).getParent();
        ensureDirectory(parentPath);
        return file_split;
    }

    /**
     * 获取分包下载的路径
     * <p>
     * 放置在base.apk的同一目录下
     */
    public static String getSplitPathByServer(Context context, String pkg, String splitName, int versionCode, String basePath) {
        // The file name comes from DiffHelper alone, so pkg and versionCode do not affect the
        // result. The split is placed in the same folder as basePath.
        String fileName = DiffHelper.buildSplitFileName(splitName);
        String parent = new File(basePath).getParent();
        String file_split = parent + File.separator + fileName;
        String parentPath = new File(file_split).getParent();
        ensureDirectory(parentPath);
        LogUtil2.d("PathUtil", "getSplitPathByServer ----file_split:" + file_split + ", splitName = " + splitName);
        return file_split;
    }

    /**
     * 获取与给定路径同目录下的base.apk路径
     */
    public static String getApkPathByServer(String path) {
        // Swaps the file name for base.apk in the same folder, e.g. /x/slot/split.abc.apk becomes
        // /x/slot/base.apk. Nothing is created.
        String parent = new File(path).getParent();
        String filename = "base.apk";
        String file_split = parent + File.separator + filename;
        LogUtil2.d("PathUtil", "getApkPathByServer  path:" + file_split);
        return file_split;
    }

    /**
     * 获取obb扩展文件的路径，必要时创建obb目录
     *
     * @param context 上下文
     * @param obbPkg  obb存放的包名
     * @param type    true为main文件，false为patch文件
     * @param version 版本信息
     */
    public static String getExpansionObbPath(Context context, String obbPkg, boolean type, int version) {
        // Creates the obb folder when missing. Version 5 for com.game gives main.5.com.game.obb,
        // or patch.5.com.game.obb when type is false. getObbPath already ends in '/', so '//'
        // appears before the file name.
        String obbPath = getObbPath(context, obbPkg);
        if (!new File(obbPath).exists()) {
            new File(obbPath).mkdirs();
        }
        if (type) {
            return obbPath + "/main." + version + "." + obbPkg + ".obb";
        }
        return obbPath + "/patch." + version + "." + obbPkg + ".obb";
    }

    private static String getCurrentDirRoot(Context context, String packageName) {
        String dir;
        // Builds the old-style package root <download dir>/0/<pkg>/ with a trailing separator,
        // using the device architecture. getDownloadDir and getDownloadDirRoot produce the same
        // text, because both channel helpers return the same constant and getDataPath is
        // getDataPkgPath. The forced-plugin branch differs only by the flag set in
        // getMarketChannelName.
        boolean usePluginData = PluginUtil.shouldForcePluginData(packageName, context);
        boolean is64 = PluginUtil.isB64Available(context);
        if (usePluginData) {
            dir = getDownloadDir(context, is64);
        } else {
            dir = getDownloadDirRoot(context, is64);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(dir).append(File.separator).append("0").append(File.separator)
                .append(packageName).append(File.separator);
        return builder.toString();
    }

    private static String getDownloadDirForPkg(Context context, String pkgName, boolean is64) {
        String dir;
        // Same as getCurrentDirRoot, except the caller picks the architecture, so
        // removeResidualFile can name both the 32-bit and 64-bit roots.
        boolean usePluginData = PluginUtil.shouldForcePluginData(pkgName, context);
        if (usePluginData) {
            dir = getDownloadDir(context, is64);
        } else {
            dir = getDownloadDirRoot(context, is64);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(dir).append(File.separator).append("0").append(File.separator)
                .append(pkgName).append(File.separator);
        return builder.toString();
    }

    private static String getApkDownloadDirRoot(Context context, String packageName, int pkg) {
        StringBuilder builder = new StringBuilder();
        String dir;
        // Builds <download dir>/0/<pkg with slot suffix> with no trailing separator. Only the
        // download folder above it is created. The int parameter named pkg is the slot number
        // given to appendSuffix; every caller in this class passes 1 or 2.
        boolean usePluginData = PluginUtil.shouldForcePluginData(packageName, context);
        boolean is64 = PluginUtil.isB64Available(context);
        if (usePluginData) {
            dir = getDownloadDir(context, is64);
        } else {
            dir = getDownloadDirRoot(context, is64);
        }

        builder.append(dir).append(File.separator).append("0").append(File.separator)
                .append(ApkPathUtil.appendSuffix(packageName, pkg));
        return builder.toString();
    }

    public static String getDownloadApkPathByType(Context context, String packageName, boolean is64, int pkg) {
        StringBuilder builder = new StringBuilder();
        String dir;
        // Same as getApkDownloadDirRoot, but the caller chooses the architecture instead of
        // PluginUtil.isB64Available.
        boolean usePluginData = PluginUtil.shouldForcePluginData(packageName, context);
        if (usePluginData) {
            dir = getDownloadDir(context, is64);
        } else {
            dir = getDownloadDirRoot(context, is64);
        }

        builder.append(dir).append(File.separator).append("0").append(File.separator)
                .append(ApkPathUtil.appendSuffix(packageName, pkg));
        return builder.toString();
    }

    /**
     * 获取某一条件下的下载目录路径
     */
    private static String getDownloadDir(Context context, boolean is64) {
        // e.g. <data><channel>/downloadb64 for 64-bit. The folder is created on every call.
        String builder = getDataPkgPath(context)
                + getMarketChannelName(context)
                + File.separator
                + (is64 ? "downloadb64" : "download");
        ensureDirectory(builder);
        return builder;
    }

    /**
     * 获取下载目录
     */
    public static String getDownloadDirRoot(Context context, boolean is64) {
        // Gives the same text as getDownloadDir for the same flag; the folder is created here too.
        String builder = getDataPath(context) + getMarketChannel(context) +
                File.separator
                + (is64 ? "downloadb64" : "download");
        ensureDirectory(builder);
        return builder;
    }

    private static String getDataPath(Context context) {
        return getDataPkgPath(context);
    }

    public static String getMarketChannelName(Context context) {
        // Sets PluginUtil's forced-plugin-data flag as a side effect before returning the constant
        // channel name.
        PluginUtil.ensureForcePluginDataFlag(context);
        return "GOOGLE_MARKET";
    }

    public static void removeOldApk(Context context, String pkgName, String savePath) {
        // A registered plugin whose download entry in DownManager has downloadState 2 is left
        // untouched: nothing is cleared or deleted.
        if (PluginUtil.isRegisteredPlugin(pkgName)) {
            ConcurrentHashMap<String, DownBean> pluginDownloads = DownManager.getInstance(context).getPluginDownloads();
            if (null != pluginDownloads) {
                DownBean pluginDownload = pluginDownloads.get(pkgName);
                if (null != pluginDownload) {
                    if (pluginDownload.downloadState == 2) {
                        return;
                    }
                }
            }
        }
        LogUtil2.d("PathUtil", String.format("PathUtil/removeOldApk:thread(%s) pkgName(%s) apkPath(%s)", Thread.currentThread().getName(), pkgName, savePath));
        // Needs a non-empty package name and a non-null context. savePath decides only whether
        // game data is cleared. What gets deleted follows the path recorded in AppRepository.
        if (!TextUtils.isEmpty(pkgName) && null != context) {
            if (!TextUtils.isEmpty(savePath)) {
                try {
                    PlatSdkHelper.clearGameData(context, pkgName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String rootPath = getCurrentDirRoot(context, pkgName);
            // The roots are compiled as regexes and used with find, so they work as substring
            // tests in which each '.' of the package name matches any character.
            Pattern rootPattern = Pattern.compile(rootPath);
            String path32 = getApkDownloadDirRoot(context, pkgName, 1);
            String path64 = getApkDownloadDirRoot(context, pkgName, 2);
            Pattern pattern32 = Pattern.compile(path32);
            Pattern pattern64 = Pattern.compile(path64);
            GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkgName);
            // No record: every child of the old root and of both slot folders is deleted. The
            // folders themselves remain.
            if (null == appInfo) {
                File root = new File(rootPath);
                if (root.exists() && root.isDirectory()) {
                    File[] files = root.listFiles();
                    for (File file : files) {
                        LogUtil2.d("PathUtil", String.format("PathUtil/removeOldApk:thread(%s) file(%s)", Thread.currentThread().getName(), file.getAbsolutePath()));
                        FileUtil.deleteFile(file.getAbsolutePath());
                    }
                }

                File root32 = new File(path32);
                if (root32.exists() && root32.isDirectory()) {
                    File[] files = root32.listFiles();
                    if (null != files) {
                        for (File file : files) {
                            LogUtil2.d("PathUtil", String.format("PathUtil/removeOldApk:thread(%s) file(%s)", Thread.currentThread().getName(), file.getAbsolutePath()));
                            FileUtil.deleteFile(file.getAbsolutePath());
                        }
                    }
                }

                File root64 = new File(path64);
                if (root64.exists() && root64.isDirectory()) {
                    File[] files = root64.listFiles();
                    if (null != files) {
                        for (File file : files) {
                            LogUtil2.d("PathUtil", String.format("PathUtil/removeOldApk:thread(%s) file(%s)", Thread.currentThread().getName(), file.getAbsolutePath()));
                            FileUtil.deleteFile(file.getAbsolutePath());
                        }
                    }
                }
            } else {
                // With a record, the other architecture's copy goes first. Then, if the recorded
                // path lies under the old root or a slot, the entries beside the kept install are
                // removed.
                String appSavePath = appInfo.getPath();

                // To remove another brother path by saving Path
                removeBrotherApk(context, appSavePath, pkgName, 0);

                LogUtil2.d("PathUtil", String.format("PathUtil/removeOldApk:thread(%s) savePath(%s) rootPath(%s)", Thread.currentThread().getName(), appSavePath, rootPath));
                if (!TextUtils.isEmpty(appSavePath) && (rootPattern.matcher(appSavePath).find() || pattern32.matcher(appSavePath).find() || pattern64.matcher(appSavePath).find())) {
                    // This inner cleanup runs only when the old-style root folder exists, even
                    // when the recorded path is in a slot folder.
                    File root = new File(rootPath);
                    if (root.exists() && root.isDirectory()) {
                        boolean base0Match = BASE0_APK_PATTERN.matcher(appSavePath).find();
                        boolean base1Match = BASE1_APK_PATTERN.matcher(appSavePath).find();
                        boolean base0Match_Dir = BASE0_DIR_PATTERN.matcher(appSavePath).find();
                        boolean base1Match_Dir = BASE1_DIR_PATTERN.matcher(appSavePath).find();
                        boolean base0Match_Dir_separator = BASE0_DIR_SEPARATOR_PATTERN.matcher(appSavePath).find();
                        boolean base1Match_Dir_separator = BASE1_DIR_SEPARATOR_PATTERN.matcher(appSavePath).find();
                        LogUtil2.d("PathUtil", "removeOldApk base0Match: " + base0Match + " base1Match: " + base1Match + " base0Match_Dir:" + base0Match_Dir + " base1Match_Dir:" +
                                base1Match_Dir + " base0Match_Dir_separator:" + base0Match_Dir_separator + " base1Match_Dir_separator:" + base1Match_Dir_separator);
                        // Old layout, file form. For a record of .../com.game/base0/base.apk, each
                        // entry of .../com.game whose path is not a substring of the record is
                        // deleted, so base0 stays and base1 goes.
                        if (base0Match || base1Match) {
                            //上一级
                            File checkFile = new File(appSavePath);
                            if (checkFile.exists()) {
                                File[] files = checkFile.getParentFile().getParentFile().listFiles();
                                for (File file : files) {
                                    String path = file.getAbsolutePath();
                                    LogUtil2.d("PathUtil", "removeOldApk path: " + path);
                                    if (!appSavePath.contains(path)) {
                                        FileUtil.deleteFile(path);
                                    }
                                }
                            }
                        } else if (base0Match_Dir || base1Match_Dir
                                || base0Match_Dir_separator || base1Match_Dir_separator) {
                            // Old layout, folder form. The same rule is applied to the parent of
                            // the recorded base0 or base1 folder.
                            File checkFile = new File(appSavePath);
                            if (checkFile.exists()) {
                                File[] files = checkFile.getParentFile().listFiles();
                                for (File file : files) {
                                    String path = file.getAbsolutePath();
                                    LogUtil2.d("PathUtil", "removeOldApk path: " + path);
                                    if (!appSavePath.contains(path)) {
                                        FileUtil.deleteFile(path);
                                    }
                                }
                            }
                        } else {
                            // Any other record: direct children of the old root are removed with
                            // File.delete, which does not remove non-empty folders. A child equal
                            // to the recorded path is kept.
                            File[] files = root.listFiles();
                            for (File file : files) {
                                LogUtil2.d("PathUtil", "removeOldApk ----removeOldApk:" + file);
                                if (!TextUtils.equals(file.getAbsolutePath(), appSavePath)) {
                                    file.delete();
                                }
                            }
                        }
                    }

                    // Finally the whole opposite slot folder is deleted: a record inside path32
                    // (slot 1) drops path64 (slot 2), and the reverse.
                    if (appSavePath.contains(path32)) {
                        FileUtil.deleteFile(path64);
                    } else if (appSavePath.contains(path64)) {
                        FileUtil.deleteFile(path32);
                    }
                }
            }
        }
    }

    /**
     * 通过包名和path移除另一个下载目录中同一游戏的apk
     */
    private static void removeBrotherApk(Context context, String savePath, String pkg, int ver) {
        // Deletes the same package's copy in the other architecture's folder. Registered plugins
        // and a negative ver are skipped, and ver names the numbered folder (0 from removeOldApk).
        // The '-' forms are tested first because download/0/com.game is also a prefix of
        // download/0/com.game-1.
        if (!TextUtils.isEmpty(savePath) && !TextUtils.isEmpty(pkg) && ver >= 0) {
            if (PluginUtil.isRegisteredPlugin(pkg)) {
                return;
            }
            //64位和32位都有，检测是否有另外一个path，并且也删除掉
            String path64 = "downloadb64" + "/" + String.valueOf(ver) + "/" + pkg + "-";
            String path32 = "download" + "/" + String.valueOf(ver) + "/" + pkg + "-";
            Pattern patternPkg64 = Pattern.compile(path64);
            Pattern patternPkg32 = Pattern.compile(path32);

            String deletePath64 = "downloadb64" + "/" + String.valueOf(ver) + "/" + pkg;
            String deletePath32 = "download" + "/" + String.valueOf(ver) + "/" + pkg;
            Pattern patternPkg64New = Pattern.compile(deletePath64);
            Pattern patternPkg32New = Pattern.compile(deletePath32);
            // e.g. .../downloadb64/0/com.game-2/base.apk becomes
            // .../download/0/com.game-2/base.apk. It is cut after 'com.game-', and then both
            // .../download/0/com.game-1 and com.game-2 are deleted.
            if (patternPkg64.matcher(savePath).find()) {
                String tempPathPre = savePath.replace(path64, path32);
                int index = tempPathPre.lastIndexOf(pkg + "-");
                String pathBefore = tempPathPre.substring(0, index + pkg.length() + 1);
                String pathFinish0 = pathBefore + "1";
                FileUtil.deleteFile(pathFinish0);
                Log.d("PathUtil", "removeBrotherApkNew1: -1 path = " + pathFinish0 + " exist: " + new File(pathFinish0).exists());
                String pathFinish1 = pathBefore + "2";
                FileUtil.deleteFile(pathFinish1);
                Log.d("PathUtil", "removeBrotherApkNew1: -2 path = " + pathFinish1 + " exist: " + new File(pathFinish1).exists());
            } else if (patternPkg32.matcher(savePath).find()) {
                // Mirror of the 64-bit case: both suffixed folders are deleted under downloadb64.
                String tempPathPre = savePath.replace(path32, path64);
                int index = tempPathPre.lastIndexOf(pkg + "-");
                String pathBefore = tempPathPre.substring(0, index + pkg.length() + 1);
                String pathFinish0 = pathBefore + "1";
                Log.d("PathUtil", "removeBrotherApkNew2: -1 path = " + pathFinish0 + " exist: " + new File(pathFinish0).exists());
                FileUtil.deleteFile(pathFinish0);
                String pathFinish1 = pathBefore + "2";
                Log.d("PathUtil", "removeBrotherApkNew2: -2 path = " + pathFinish1 + " exist: " + new File(pathFinish1).exists());
                FileUtil.deleteFile(pathFinish1);
            } else if (patternPkg32New.matcher(savePath).find()) {
                // e.g. .../download/0/com.game/base0/base.apk becomes
                // .../downloadb64/0/com.game/base0/base.apk. It is cut after the last occurrence
                // of the package name, deleting .../downloadb64/0/com.game.
                String brotherPath = savePath.replace(deletePath32, deletePath64);
                String brotherPathChild = brotherPath.substring(0, brotherPath.lastIndexOf(pkg) + pkg.length());
                LogUtil2.d("PathUtil", "removeBrotherApk1: " + brotherPathChild + " exist: " + new File(brotherPathChild).exists());
                FileUtil.deleteFile(brotherPathChild);
            } else if (patternPkg64New.matcher(savePath).find()) {
                // Mirror of the 32-bit case: the package folder under download is deleted.
                String brotherPath = savePath.replace(deletePath64, deletePath32);
                String brotherPathChild = brotherPath.substring(0, brotherPath.lastIndexOf(pkg) + pkg.length());
                LogUtil2.d("PathUtil", "removeBrotherApk2: " + brotherPathChild + " exist: " + new File(brotherPathChild).exists());
                FileUtil.deleteFile(brotherPathChild);
            }
        }
    }

    /**
     * 判断path是否是split apk的路径
     */
    public static boolean isSplitApkPath(Context context, String apkPath) {
        // An empty path is false without asking PlatSdkHelper.
        if (!StringUtils.isEmpty(apkPath)) {
            LogUtil2.d("PathUtil", "isSplitApkPath  apkPath:" + apkPath);
            boolean issplit = PlatSdkHelper.isSplitApk(context, apkPath);
            if (issplit) {
                LogUtil2.d("PathUtil", "isSplitApkPath  is split apk apkPath:" + apkPath);
                return true;
            }
        }
        return false;
    }

    /**
     * 获取split apk依赖的base.apk的路径
     */
    public static String getBaseApkPath(Context context, String apkPath) {
        String targetPath = null;
        LogUtil2.d("PathUtil", "getBaseApkPath  enter apkPathDir:" + apkPath);
        // Returns null for an empty path or one that PlatSdkHelper does not report as a split apk.
        if (!StringUtils.isEmpty(apkPath) && PlatSdkHelper.isSplitApk(context, apkPath)) {
            LogUtil2.d("PathUtil", "getBaseApkPath  apkPathDir:" + apkPath);
            targetPath = PlatSdkHelper.getBaseApkPath(context, apkPath);
        }
        return targetPath;
    }

    /**
     * 获取split apk依赖的base.apk的路径
     */
    public static String getBaseApkPathOrDefault(Context context, String apkPath, String def) {
        String targetPath = getBaseApkPath(context, apkPath);
        // An empty result, not only null, falls back to def.
        if (!TextUtils.isEmpty(targetPath)) {
            return targetPath;
        }
        return def;
    }

    public static String resolvePath(Context context, String apkPath, String def) {
        return getBaseApkPathOrDefault(context, apkPath, def);
    }

    public static String getApkPath(Context context, String pkgPath, String pkg) {
        return resolveSourceApkPath(context, pkgPath, pkg);
    }

    /**
     * 路径不存在时重新查找已安装apk的路径，并更新数据库中的记录
     */
    public static String resolveSourceApkPath(Context context, String pkgPath, String pkg) {
        String localPath = pkgPath;
        // Acts only when the path is non-empty, missing on disk and does not contain this app's
        // package name. It then asks the package manager for the installed sourceDir and returns
        // that. Any exception is printed and the value reached so far is returned.
        if (!StringUtils.isEmpty(pkgPath) && !new File(pkgPath).exists() && !pkgPath.contains(context.getPackageName())) {
            try {
                PackageInfo info = PackageManagerHelper.getInstance(context).getNativePackageInfo(pkg, 0);
                if (null != info && null != info.applicationInfo) {
                    ApplicationInfo application = info.applicationInfo;
                    if (null != application) {
                        localPath = application.sourceDir;
                        //更新db中的数据
                        GaltenorAppInfo archive = AppRepository.getInstance(context).getAppByPackage(pkg);
                        if (null != archive) {
                            // The record is rewritten only when it already holds a path. A split
                            // record keeps its folder form: /data/app/com.game-x/base.apk is
                            // stored as /data/app/com.game-x, and only if that file exists. Any
                            // other record takes sourceDir itself.
                            if (!StringUtils.isEmpty(archive.path)) {
                                if (isSplitApkPath(context, archive.path)) {
                                    if (new File(localPath).exists()) {
                                        archive.path = new File(localPath).getParentFile().getAbsolutePath();
                                    }
                                } else {
                                    archive.path = localPath;
                                }
                                AppRepository.getInstance(context).updateApp(archive);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return localPath;
    }

    public static String getMarketChannel(Context context) {
        // Same constant as getMarketChannelName, without setting the plugin-data flag.
        return "GOOGLE_MARKET";
    }

    // ---- Other names the callers use ----

    /** Root of external storage, ending in a separator. */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + File.separator;

    /** The downloaded plugin jar of that name (see VersionManager.getJarPath). */
    public static String getJarPath(Context context, String name) {
        // context is not used.
        return com.galtenor.kxqp.VersionManager.getInstance().getJarPath(name);
    }

    /** The package's other download slot (a directory) than the one holding path. */
    public static String getAlternateApkPath(Context context, String pkg, String path) {
        // An empty or unrelated path gives slot 1.
        return getAnotherApkParentPath(context, pkg, path);
    }

    /** The slot the next apk of the package goes to, base.apk included (the slot is cleared). */
    public static String getAvailableApkPath(Context context, String pkg) {
        return getApkPath(context, pkg);
    }

    /** Same slot as getAvailableApkPath; its directory is created but not cleared. */
    public static String getDownloadApkPath(Context context, String pkg) {
        return resolveApkPath(context, pkg, false, true);
    }

    /** Remembers where an installed plugin's apk stands. */
    public static void savePluginPath(Context context, String pkg, String path) {
        // Kept in the private preferences file plugin_path, keyed by package name. A later call
        // for the same package overwrites the value, and apply writes to disk asynchronously.
        context.getSharedPreferences("plugin_path", Context.MODE_PRIVATE).edit().putString(pkg, path).apply();
    }

    public static boolean isValidPath(Context context, String path) {
        // Tests existence only, so a folder counts as valid just as a file does.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** True for an install kept as a directory (split apks) rather than one apk file. */
    public static boolean isApkDirectory(Context context, String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    /** Where the kcptun library is downloaded: a zip, or the library itself. */
    public static String getKcpnDownloadPath(Context context, boolean isZip) {
        // A separate folder from getKcpLibPath's kcplib folder: <data>/kcp/download/<zip or
        // library file>. Only the folder is created.
        String dir = getDataPkgPath(context) + "kcp" + File.separator + "download";
        ensureDirectory(dir);
        return dir + File.separator + (isZip ? "libkcptun_client.zip" : "libkcptun_client.so");
    }

    /** Where the kcptun library is kept once downloaded. */
    public static String getKcpSavePath(Context context) {
        // Goes through getKcpLibPath, so the kcplib folder is created on each call.
        return getKcpLibPath(context);
    }

    /** Where the game tool GT (com.hotplaygames.gt, see ThirdLinkJumper) is kept inside the space. */
    public static String getGtApkPath(Context context) {
        // Uses the clearing getApkPath, so each call picks a slot for that package and empties it.
        return getApkPath(context, "com.hotplaygames.gt");
    }
}
