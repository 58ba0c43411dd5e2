/*
 * Helpers for APK files and for the host app's own package. They read a length-prefixed string
 * from a file's tail, log what the package manager parses from files, and widen file permissions
 * up to the app's data root. They also classify ARM native libraries as 32-bit, 64-bit or both,
 * read channel ids from manifest metadata, copy an APK or a split-APK directory into the app's
 * storage, and delete downloaded APK copies. All methods are static and share no state, and the
 * integer type from getApkArchType is the value the is*WithType predicates interpret.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.FileUtil;

import com.galtenor.kxqp.util.LogUtil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * apk工具类
 */
public class ApkUtil {

    /**
     * 读取apk的末尾信息
     */
    public static String readTrailer(File file) {
        // The last 8 bytes hold a decimal length N, space-padded and trimmed here, and the N bytes
        // just before them are the UTF-8 payload. Example: a 1000-byte file ending in "      42"
        // seeks to 1000-42-8 = 950 and returns bytes 950 through 991.
        RandomAccessFile random = null;
        byte[] bt = new byte[8];
        String str;
        try {
            random = new RandomAccessFile(file, "r");
            long len = random.length();

            int begin = 8;

            random.seek((len - begin));

            random.readFully(bt);
            // The 8 length bytes are decoded with the platform default charset, and content that
            // is not all digits yields null instead of a payload.
            str = new String(bt).trim();

            if (TextUtils.isDigitsOnly(str)) {
                int newLen = Integer.valueOf(str);
                byte[] bt1 = new byte[newLen];
                random.seek(len - newLen - begin);
                random.readFully(bt1);
                str = new String(bt1, "utf-8");
            } else {
                str = null;
            }

        } catch (Exception e) {
            // Any failure returns null, such as a file shorter than the trailer, a length larger
            // than the file, or a number too big for an int.
            e.printStackTrace();
            return null;
        } finally {
            if (random != null) {
                try {
                    random.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return str;
    }

    /**
     * Diagnostic only: walks a directory tree recursively and logs, for each file, the package
     * name parsed from it, or null when it is not a readable archive. Nothing is returned or
     * changed.
     */
    public static void checkApk(Context context, File file) {
        if (file == null || !file.exists()) {
            Log.d("ApkUtil", String.format("ApkUtil/checkApk:thread(%s) file(%s) not exist"
                    , Thread.currentThread().getName(), file == null ? null : file.getAbsolutePath()));
            return;
        }
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File listFile : listFiles) {
                    checkApk(context, listFile);
                }
            }
        } else {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath()
                    , 0);
            if (packageInfo == null) {
                Log.d("ApkUtil", String.format("ApkUtil/checkApk:thread(%s) file(%s)"
                                + " packageInfo(%s)"
                        , Thread.currentThread().getName(), file.getAbsolutePath(), packageInfo));
            } else {
                Log.d("ApkUtil", String.format("ApkUtil/checkApk:thread(%s) file(%s)"
                                + " packageName(%s)"
                        , Thread.currentThread().getName(), file.getAbsolutePath()
                        , packageInfo.packageName));
            }
        }
    }

    /**
     * Makes each direct child of a directory, then the file itself and each ancestor, readable and
     * executable by everyone and writable only by the owner.
     */
    public static void setAccessPermission(Context context, File file) {
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File listFile : listFiles) {
                    boolean r = listFile.setReadable(true, false);
                    // Write access is first cleared for everyone, then granted to the owner.
                    // Because of &&, a failed clear skips the owner grant and w reports false.
                    boolean w = listFile.setWritable(false, false) && listFile.setWritable(true, true);
                    boolean e = listFile.setExecutable(true, false);
                    Log.d("ApkUtil", String.format("ApkUtil/setAccessPermission:thread(%s)"
                                    + " file(%s) r(%s) w(%s) e(%s)"
                            , Thread.currentThread().getName(), listFile.getAbsolutePath(), r, w, e));
                }
            }
        }
        // Climbs parent by parent and stops before the grandparent of getFilesDir(), so the app's
        // data directory itself is changed but nothing above it. The match is on the exact
        // absolute path string. A file outside that tree climbs to the root, where getParentFile()
        // returns null and ends the loop.
        while (file != null
                && !file.getAbsolutePath().equals(context.getFilesDir().getParentFile().getParent())) {
            boolean r = file.setReadable(true, false);
            boolean w = file.setWritable(false, false) && file.setWritable(true, true);
            boolean e = file.setExecutable(true, false);
            Log.d("ApkUtil", String.format("ApkUtil/setAccessPermission:thread(%s)"
                            + " file(%s) r(%s) w(%s) e(%s)"
                    , Thread.currentThread().getName(), file.getAbsolutePath(), r, w, e));
            file = file.getParentFile();
        }

    }


    // 1: 32 bit only, 2: 64bit only, 0: both 32 and 64 bit or no native libs
    public static int getApkArchType(String apkPath) {
        return getApkArchType(new File(apkPath));
    }

    /**
     * Accepts a single .apk file or a directory, whose direct .apk children only are scanned
     * without recursion. The flags are OR-ed across all scanned files.
     */
    public static int getApkArchType(File apkPath) {
        // r1 matches both armeabi and armeabi-v7a folders, and r2 matches arm64-v8a. Other ABIs
        // such as x86 match neither, so they count as no native libs.
        Pattern r1 = Pattern.compile("^lib/armeabi.{0,}/lib.{0,}so$");
        Pattern r2 = Pattern.compile("^lib/arm64-v8a.{0,}/lib.{0,}so$");
        File[] listFiles;
        if (apkPath.isDirectory()) {
            listFiles = apkPath.listFiles();
        } else {
            listFiles = new File[] {apkPath};
        }
        boolean has32bitLib = false;
        boolean has64bitLib = false;
        for (int i = 0; listFiles != null && i < listFiles.length; i++) {
            File file = listFiles[i];
            // The parameter is reused, so the final log shows the last file examined rather than
            // the argument.
            apkPath = file;
            if (!file.isFile()) {
                continue;
            }
            if (!file.getAbsolutePath().endsWith(".apk")) {
                continue;
            }
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(file);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = null;
                    try {
                        zipEntry = entries.nextElement();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (zipEntry == null) {
                        continue;
                    }
                    String name = zipEntry.getName();
                    if (TextUtils.isEmpty(name) || !name.startsWith("lib/")) {
                        continue;
                    }
                    // Each pattern is tried only until it first matches, after which its flag
                    // stays true for all remaining entries and files.
                    if (!has32bitLib) {
                        Matcher m1 = r1.matcher(name);
                        has32bitLib = m1.find();
                    }
                    if (!has64bitLib) {
                        Matcher m2 = r2.matcher(name);
                        has64bitLib = m2.find();
                    }

                }
            } catch (IOException e) {
                // An unreadable or corrupt archive is logged and skipped, and flags already set by
                // earlier entries or files are kept.
                e.printStackTrace();
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        int type;
        //bit32&64都有或者都没有表示也适配
        if ((has32bitLib && has64bitLib) || (!has32bitLib && !has64bitLib)) {
            type = 0;
        } else if (has32bitLib) {
            type = 1;
        } else if (has64bitLib) {
            type = 2;
        } else {
            type = 0;
        }
        LogUtil.d("ApkUtil", String.format("ApkUtil/getApkArchType:thread(%s)"
                        + " apkPath(%s) type(%s), has32BitLib(%s), has64BitLib(%s)"
                , Thread.currentThread().getName(), apkPath.getAbsolutePath(), type, has32bitLib
                , has64bitLib));
        return type;
    }

    /**
     * True only for 32-bit-only APKs. A mixed APK, or one with no ARM libraries, gives false.
     */
    public static boolean is32Bit(String apkPath) {
        int type = getApkArchType(new File(apkPath));
        LogUtil.d("ApkUtil", String.format("ApkUtil/is32Bit:thread(%s)"
                        + " apkPath(%s) type(%s)"
                , Thread.currentThread().getName(), apkPath, type));
        return type == 1;
    }

    /**
     * 如果apk仅支持32位，返回true。否则，false
     */
    public static boolean is32BitWithType(int type) {
        LogUtil.d("ApkUtil", String.format("ApkUtil/is32BitWithType:thread(%s)"
                        + "  type(%s)"
                , Thread.currentThread().getName(), type));
        return type == 1;
    }

    /**
     * Type 0 gives false here, so APKs that also carry 32-bit libraries are excluded.
     */
    public static boolean is64BitWithType(int type) {
        LogUtil.d("ApkUtil", String.format("ApkUtil/is64BitWithType:thread(%s)"
                        + "  type(%s)"
                , Thread.currentThread().getName(), type));
        return type == 2;
    }

    /**
     * 是否支持64位
     * 必须是64位或者32和64位都支持
     */
    public static boolean isSupport64BitWithType(int type) {
        // Type 0 also covers APKs without ARM native libraries, so those count as 64-bit capable.
        LogUtil.d("ApkUtil", String.format("ApkUtil/isSupport64BitWithType:thread(%s)"
                        + "  type(%s)"
                , Thread.currentThread().getName(), type));
        return type == 2 || type == 0;
    }

    /**
     * 32&64均支持
     */
    public static boolean isBoth32And64BitWithType(int type) {
        // True also when the APK has no ARM native libraries, not only when it ships both.
        LogUtil.d("ApkUtil", String.format("ApkUtil/isBoth32And64BitWithType:thread(%s)"
                        + "  type(%s)"
                , Thread.currentThread().getName(), type));
        return type == 0;
    }

    /**
     * 获取主渠道id
     */
    public static int getMainChId(Context context) {
        int mainChId = 0;
        ApplicationInfo info = context.getApplicationInfo();
        if (null != info) {
            if (null != info.metaData) {
                // Bundle.getInt returns 0 for an absent key, so a missing MainChId entry and a
                // missing metaData bundle both give 0.
                mainChId = info.metaData.getInt("MainChId");
            }
        }
        return mainChId;
    }

    /**
     * 获取渠道id
     */
    public static int getSubChId(Context context) {
        int subChId = 0;
        ApplicationInfo info = context.getApplicationInfo();
        if (null != info) {
            if (null != info.metaData) {
                // Same rules as the main id: both a missing bundle and a missing SubChId key leave
                // 0.
                subChId = context.getApplicationInfo().metaData.getInt("SubChId");
            }
        }
        return subChId;
    }

    /**
     * 根据包名获取当前apk的版本号
     */
    public static int getLocalVersionCode(Context context, String localPkg) {
        // -1 signals failure. Any exception from the lookup, including a null PackageInfo on the
        // next line, lands in the catch and keeps it.
        int vesionCode = -1;
        try {
            context.getPackageManager();
            PackageInfo info = PackageManagerHelper.getInstance(context).getNativePackageInfo(localPkg, 0);
            vesionCode = info.versionCode;
        } catch (Exception e) {
            Log.e("ApkUtil", "getLocalVersionCode: " + e);
        }
        return vesionCode;
    }

    /**
     * Returns a path inside the app's own storage. A path already there is returned unchanged;
     * otherwise the APK is copied to PathUtil.getApkPath for curAppPkg and the new location is
     * returned. Copy errors from FileUtils.copyFile propagate as IOException.
     */
    public static String checkApkIsCopy(Context context, String apkFilePath, String curAppPkg) throws IOException {
        String dataDir = context.getFilesDir().getParent();
        String dataDir2 = "/data/data/" + context.getPackageName();
        String dataDir64BitDir = ArchCompatManager.getInstance(context).getProcessPackageName();
        // A substring test is used, so any path containing the files-dir parent, /data/data/ plus
        // this package, or the string from getProcessPackageName counts as already in place.
        if (apkFilePath.contains(dataDir)
                || apkFilePath.contains(dataDir2)
                || apkFilePath.contains(dataDir64BitDir)) {
            Log.d("ApkUtil", String.format("ApkUtil/checkApkIsCopy:thread(%s)"
                            + " apkFilePath(%s) valid"
                    , Thread.currentThread().getName(), apkFilePath));
        } else {
            Log.d("ApkUtil", String.format("ApkUtil/checkApkIsCopy:thread(%s)"
                            + " apkFilePath(%s) invalid dataDir(%s) bit64DataDir(%s)"
                    , Thread.currentThread().getName(), apkFilePath, dataDir, dataDir64BitDir));
            File srcFile = new File(apkFilePath);
            String path2 = PathUtil.getApkPath(context, curAppPkg);
            // A directory is handled as a split-APK set. Its direct .apk files go into the folder
            // that holds the computed APK path, and that folder, not a file, becomes the returned
            // path.
            if (srcFile.isDirectory()) {
                File destFile = new File(path2);
                path2 = destFile.getParent();
                List<String> pathList = buildSourcePathList(apkFilePath);
                List<String> result = new ArrayList<>();
                // The source list and an empty result list go to FileUtil.copyFiles with the
                // destination folder, and both lists are then passed to checkCopiedFiles.
                FileUtil.copyFiles(pathList, result, path2);
                FileUtil.checkCopiedFiles(pathList, result);
            } else {
                // A single file is copied straight to the computed path, which then replaces the
                // returned value.
                org.apache.commons.io.FileUtils.copyFile(srcFile, new File(path2));
            }
            apkFilePath = path2;
        }
        return apkFilePath;
    }

    /**
     * for split apk install
     * 收集目录下的apk文件路径
     */
    private static List<String> buildSourcePathList(String apkFilePath) {
        File file = new File(apkFilePath);
        File[] f = file.listFiles();
        List<String> fileInAssetList = new ArrayList<>();
        // Keeps only direct children that are regular files ending in .apk, in the order listFiles
        // returns them.
        for (File file1 : f) {
            LogUtil.d("ApkUtil", "buildSourcePathList filePath:" + file1.getAbsolutePath());
            if (file1.isFile() && file1.getAbsolutePath().endsWith(".apk")) {
                LogUtil.d("ApkUtil", "buildSourcePathList is split apk" + " filePath:" + file1.getAbsolutePath());
                fileInAssetList.add(file1.getAbsolutePath());
            }
        }
        return fileInAssetList;
    }

    /**
     * 删除内部下载apk的数据
     */
    public static void removeInnerApks(Context context, String pkg) {
        // A null context or an empty package name is logged and nothing is deleted.
        if (context == null || TextUtils.isEmpty(pkg)) {
            Log.e("ApkUtil", "removeInnerApks invalid pkg:" + pkg + ", context = " + context);
            return;
        }
        // The four paths cross the boolean flag (false, then true) with type values 1 and 2, so
        // the normal and plugin copies of both variants are all removed.
        String apkNormalPath = PathUtil.getDownloadApkPathByType(context, pkg, false,
                1);
        String apkPluginPath = PathUtil.getDownloadApkPathByType(context, pkg, false,
                2);

        String apk64NormalPath = PathUtil.getDownloadApkPathByType(context, pkg, true,
                1);
        String apk64PluginPath = PathUtil.getDownloadApkPathByType(context, pkg, true,
                2);
        LogUtil.d("ApkUtil", "removeInnerApks pkg:" + pkg);
        FileUtil.deleteFile(apkNormalPath);
        FileUtil.deleteFile(apkPluginPath);
        FileUtil.deleteFile(apk64NormalPath);
        FileUtil.deleteFile(apk64PluginPath);
    }

    public static int getChid(Context context) {
        // Always the same value as getMainChId.
        return getMainChId(context);
    }
}
