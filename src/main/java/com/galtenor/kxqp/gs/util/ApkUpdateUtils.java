/*
 * Utility methods that fetch, verify and install APK files for this app and for games it manages.
 * For self-update, the id of the current download is kept in the "download_sp" preferences; later
 * calls read it back, check the file's status and MD5 through the system download manager, then
 * either start the installer or begin a new download. Game installs copy a single APK to a
 * temporary path and open the system installer. A folder of split APKs is instead copied, streamed
 * into a PackageInstaller session on a background thread and committed, and the result is reported
 * through a callback on the main thread.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.FileUtil;

import com.galtenor.kxqp.util.LogUtil;

import com.galtenor.kxqp.util.ToastUtil;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bitmap.bean.NativeVpnInfo;
import com.galtenor.kxqp.gs.bean.InstallResultcallBack;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.vip.FileStreamEntry;
import com.galtenor.kxqp.gs.vip.ListStreamSource;
import com.galtenor.kxqp.gs.vip.SplitInstallManager;
import com.galtenor.kxqp.gs.vip.StreamCopier;
import com.galtenor.kxqp.gs.vip.StreamEntry;
import com.galtenor.kxqp.gs.vip.StreamSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ApkUpdateUtils {
    private static final String TAG = "Update-Helper";
    /**
     * Name of the preferences file that holds the self-update download id and its expected MD5.
     */
    private static final String SP_DOWNLOAD_FILE_NAME = "download_sp";
    private static final String SP_DOWNLOAD_ID = "downloadId";
    private static final String SP_DOWNLOAD_MD5 = "MD5";
    /**
     * Action set on the intent the split-install session commits with, so the receiving service
     * can tell this result from others.
     */
    private static final String ACTION_SPLIT_APK_AND_INSTALL = "com.mibelor.gspace.export.split.apk.and.install.action";
    private static final String SERVICE_NAME = "com.galtenor.kxqp.gs.service.CustomIntentService";
    /**
     * Set to true in the "sp_total_info" preferences when a split-install session fails.
     */
    private static final String SP_KEY_CLOSE_MIUI_NOTICE = "sp_key_close_miui_notice";

    /**
     * Reports whether a finished self-update download can be installed now. It returns true only
     * when a download id is stored, its status is successful, a local URI exists, the file's MD5
     * equals the stored one, and the archive is this app's package with a higher versionCode than
     * the installed one.
     */
    public static boolean hasAlreadyDownloaded(Context context){
        boolean isDownload = false;
        long downloadId = SharedPrefsHelper.getInstance(context, SP_DOWNLOAD_FILE_NAME).getLong(SP_DOWNLOAD_ID, -1);
        // With no stored hash, the fallback value is the literal key name "MD5".
        String MD5 = SharedPrefsHelper.getInstance(context, SP_DOWNLOAD_FILE_NAME).getString(SP_DOWNLOAD_MD5, SP_DOWNLOAD_MD5);
        if (downloadId != -1){
            ApkFileDownloadManager manager = ApkFileDownloadManager.getInstance(context);
            int downloadStatus = manager.getDownloadStatus(downloadId);
            Log.d(TAG,"status: "+downloadStatus);
            Uri uri = getUri(context, downloadId);
            if (uri != null){
                if(downloadStatus == DownloadManager.STATUS_SUCCESSFUL){
                    String path = uri.getPath();
                    String downloadMd5 = GameUtil.getIntance().computeFileMd5(path);
                    if (MD5.equals(downloadMd5)){
                        PackageInfo packageInfo = getApkInfo(context, uri.getPath());
                        // compare also returns false when the archive cannot be parsed, so a
                        // damaged file counts as not downloaded.
                        if (compare(packageInfo,context)){
                            isDownload = true;
                        }
                    }
                }
            }
        }
        return isDownload;
    }

    /**
     * 下载或直接安装
     *
     * @param url 下载的URL地址
     */
    public static long download(Context context, String url) {

        int fileError = context.getResources().getIdentifier("file_error", "string", context.getPackageName());
        String fileErrorString = (String) context.getResources().getText(fileError);
        // A stored id of -1 means no download has been recorded, and the else branch at the end
        // starts a fresh one.
        long downloadId = SharedPrefsHelper.getInstance(context, SP_DOWNLOAD_FILE_NAME).getLong(SP_DOWNLOAD_ID, -1);
        String MD5 = SharedPrefsHelper.getInstance(context, SP_DOWNLOAD_FILE_NAME).getString(SP_DOWNLOAD_MD5, SP_DOWNLOAD_MD5);
        Log.d(TAG," downloadId: "+downloadId+" md5: "+MD5);
        if (downloadId != -1) {
            // 获取下载管理器
            ApkFileDownloadManager manager = ApkFileDownloadManager.getInstance(context);
            int downloadStatus = manager.getDownloadStatus(downloadId);
            Log.d(TAG, "status: " + downloadStatus);
            // status: 4
            // status: 16
            // status: 8
            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                Uri uri = getUri(context, downloadId);
                if (uri != null) {
                    // 文件名
                    String path = uri.getPath();
                    // 获取文件的md5值
                    String downloadMd5 = GameUtil.getIntance().computeFileMd5(path);
                    // On a hash mismatch or an unreadable file, the entry is removed from the
                    // download manager before the new request, so the stale record is not found
                    // next time.
                    if (downloadMd5 != null){
                        // md5值相同，则直接安装
                        if (downloadMd5.equals(MD5)) {
                            startInstall(context, uri);
                            // Returns the old id because no new download was started.
                            return downloadId;
                            // md5值不同，则删除此文件，并进行下载
                        } else {
                            // 移除下载步奏
                            manager.getDm().remove(downloadId);
                        }
                    } else {
                        manager.getDm().remove(downloadId);
                    }
                }
                // Also reached when the successful entry has no local URI; in that case nothing is
                // removed before restarting.
                return start(context, url);
                // 如果下载失败，则进行下载
            } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                return start(context, url);

                // 有服务器的下载，暂停（或许是网络切换导致的）
            } else if (downloadStatus == DownloadManager.STATUS_PAUSED) {
                return start(context, url);

                // 现在下载未开始 - status: 1  这种方式下载处理
                //  比如 没网的情况可能出现
            } else {
                // 未开始下载，暂停下载，正在下载 | 则进行下载
                return start(context, url);
            }
        } else {
            return start(context, url);
        }
    }

    /**
     * Same decision path as download, but the id is wrapped with a flag. The flag is false only
     * when the existing verified file is handed to the installer, and true on every path that
     * calls start.
     */
    public static  DownloadStatus downloadForStatus(Context context, String url) {

        int fileError = context.getResources().getIdentifier("file_error", "string", context.getPackageName());
        String fileErrorString = (String) context.getResources().getText(fileError);
        long downloadId = SharedPrefsHelper.getInstance(context, SP_DOWNLOAD_FILE_NAME).getLong(SP_DOWNLOAD_ID, -1);
        String MD5 = SharedPrefsHelper.getInstance(context, SP_DOWNLOAD_FILE_NAME).getString(SP_DOWNLOAD_MD5, SP_DOWNLOAD_MD5);
        Log.d(TAG," downloadId: "+downloadId+" md5: "+MD5);
        if (downloadId != -1) {
            // 获取下载管理器
            ApkFileDownloadManager manager = ApkFileDownloadManager.getInstance(context);
            int downloadStatus = manager.getDownloadStatus(downloadId);
            Log.d(TAG, "status: " + downloadStatus);
            // status: 4
            // status: 16
            // status: 8
            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                Uri uri = getUri(context, downloadId);
                if (uri != null) {
                    // 文件名
                    String path = uri.getPath();
                    // 获取文件的md5值
                    String downloadMd5 = GameUtil.getIntance().computeFileMd5(path);
                    if (downloadMd5 != null){
                        // md5值相同，则直接安装
                        if (downloadMd5.equals(MD5)) {
                            startInstall(context, uri);
                            return new DownloadStatus(downloadId, false);
                            // md5值不同，则删除此文件，并进行下载
                        } else {
                            // 移除下载步奏
                            manager.getDm().remove(downloadId);
                        }
                    } else {
                        manager.getDm().remove(downloadId);
                    }
                }
                // Each branch that starts a new download returns here or in its own branch; only
                // the paused branch falls through to the lines after the if.
                long start = start(context, url);
                return new DownloadStatus(start, true);
                // 如果下载失败，则进行下载
            } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                long start = start(context, url);
                return new DownloadStatus(start, true);

                // 有服务器的下载，暂停（或许是网络切换导致的）
            } else if (downloadStatus == DownloadManager.STATUS_PAUSED) {

                // 现在下载未开始 - status: 1  这种方式下载处理
                //  比如 没网的情况可能出现
            } else {
                // 未开始下载，暂停下载，正在下载 | 则进行下载
                long start = start(context, url);
                return new DownloadStatus(start, true);
            }
        } else {
            long start = start(context, url);
            return new DownloadStatus(start, true);
        }
        // Reached only from the paused branch, which is empty, so a paused download is also
        // replaced by a new request.
        long start = start(context, url);
        return new DownloadStatus(start, true);
    }
    /**
     * 开始下载
     *
     * @param url
     * @return
     */
    private static long start(Context context, String url) {
        ApkFileDownloadManager manager;
        manager = ApkFileDownloadManager.getInstance(context);
        // The new id is saved right away so that download, downloadForStatus and
        // hasAlreadyDownloaded find this request on their next call.
        long downloadId = manager.startDownload(url);
        SharedPrefsHelper.getInstance(context, SP_DOWNLOAD_FILE_NAME).putLong(SP_DOWNLOAD_ID, downloadId);
        return downloadId;
    }

    /**
     * 启动安装
     *
     * @param context
     * @param uri
     */
    public static  void startInstall(Context context, Uri uri) {
        String path = uri.getPath();
        Uri uriForFile;
        Intent install;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(path));
            install = GSUtil.getInstallIntent(uriForFile);
        } else {
            install = GSUtil.getInstallIntent(Uri.fromFile(new File(path)));
        }
        // addFlags keeps any flags the installer intent already has. NEW_TASK is needed because
        // the context may not be an Activity, and the read grant lets the installer open the
        // content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }



    /**
     * Looks up one download by id and returns its local URI. It returns null when the manager has
     * no row for that id or the file location is not yet set. Callers use getPath on the result as
     * a file path.
     */
    public static  Uri getUri(Context context, Long downloadId) {
        DownloadManager downloadManager = (DownloadManager)  context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        try {
            if (cursor.moveToFirst()) {
                String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                return uriString == null ? null : Uri.parse(uriString);
            } else {
                return null;
            }
        } finally {
            // The cursor is closed on every path, including the early returns inside try.
            cursor.close();
        }
    }

    /**
     * getPackageArchiveInfo returns null for a missing or unparsable file, and null is passed
     * through.
     */
    private static  PackageInfo getApkInfo(Context context, String path){
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info;
        }
        return null;
    }

    /**
     * True only for an archive of this same package whose versionCode is strictly greater than the
     * installed one. For example, 120 against an installed 118 gives true, while 118 against 118
     * gives false. A different package name or a lookup failure also gives false.
     */
    private static boolean compare(PackageInfo newInfo,Context context){
        if (newInfo == null){
            return false;
        }
        String packageName = context.getPackageName();
        if (newInfo.packageName.equals(packageName)){
            try {
                PackageInfo localInfo = context.getPackageManager().getPackageInfo(packageName,
                        0);
                if (newInfo.versionCode > localInfo.versionCode){
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Installs a game APK through the system installer and returns true once the installer
     * activity is started, which does not mean the install finished. It returns false for an empty
     * or missing path, a version older than the saved one, or any exception.
     */
    public static boolean startInstall(Context context, String apkPath, String gamePackageName){
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()){
            return false;
        }
        // The install works on the temporary copy from here on, so the version check and the URI
        // both refer to the copied file.
        apkPath = GSUtil.copyApkToTempPath(context, gamePackageName, apkPath);
        LogUtil.d("Install","startInstall apkPath: "+apkPath);
        try {
            PackageManager mPm = context.getPackageManager();
            if (mPm != null){
                PackageInfo apkInfo = mPm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                NativeVpnInfo vpnInfo = NativeVpnInfo.getSavedInfo(context);
                // The downgrade check runs only when both the archive and the saved info are
                // available; if either is null, the install goes ahead. For example, an APK with
                // versionCode 50 against a saved 52 returns false, while 52 or higher proceeds.
                if (apkInfo != null && vpnInfo != null){
                    int appVerCode = apkInfo.versionCode;
                    int vpnVersionCode = vpnInfo.getVersionCode();
                    Log.d("ApkUpdateUtils","startInstall: "+"  version code =  "+appVerCode+",saved code = "+vpnVersionCode);
                    if (appVerCode < vpnVersionCode){
                        return false;
                    }
                }
            }

        } catch (Exception e){
            e.printStackTrace();
            Log.d("ApkUpdateUtils","startInstall: "+" exception"+e.getMessage());
            return false;
        }

        try {
            File file = new File(apkPath);
            Uri uriForFile;
            Intent install;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                install = GSUtil.getInstallIntent(uriForFile);
                // setFlags replaces any flags the intent came with, so only the read grant and
                // NEW_TASK remain on Android N and above, and only NEW_TASK below N.
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                install = GSUtil.getInstallIntent(Uri.fromFile(file));
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(install);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks the input, then sends a directory to the split installer and a file to the single-APK
     * installer. On an empty path, a missing path or an empty appName, the callback gets false at
     * once on the calling thread.
     */
    public static void startInstall(Context context, String srcApkPath, String gamePackageName, String appName, InstallResultcallBack callBack){
        LogUtil.d("ApkUpdateUtils","startInstall  apk enter");
        if (TextUtils.isEmpty(srcApkPath) || !new File(srcApkPath).exists() || StringUtils.isEmpty(appName)){
            LogUtil.d("ApkUpdateUtils","startInstall  apk path or appName error");
            if (callBack != null) {
                callBack.onResult(false);
            }
            return;
        }
        if (new File(srcApkPath).isDirectory()){
            LogUtil.d("ApkUpdateUtils","startInstall split apk");
            installSplitApk(context, srcApkPath, gamePackageName, appName, callBack);
        } else {
            LogUtil.d("ApkUpdateUtils","startInstall single apk");
            installSingleApk(context, srcApkPath, gamePackageName, appName, callBack);
        }
    }


    /**
     * Copies the APK to a temporary path and opens the system installer on the copy. The callback
     * gets true when the activity starts and false if anything throws; the real install result is
     * not reported here.
     */
    public static void installSingleApk(Context context, String srcApkPath, String gamePackageName, String appName, InstallResultcallBack callBack) {
        String apkPath = GSUtil.copyApkToTempPath(context, gamePackageName, srcApkPath);
        LogUtil.d("ApkUpdateUtils","startInstall apkPath: "+apkPath);
        try {
            File file = new File(apkPath);
            Uri uriForFile;
            Intent install;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                install = GSUtil.getInstallIntent(uriForFile);
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                install = GSUtil.getInstallIntent(Uri.fromFile(file));
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(install);

            if (callBack != null) {
                callBack.onResult(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onResult(false);
            }
        }
    }

    /**
     * Runs fully on a computation thread and posts every callback and toast to the main thread.
     * The order is: clear the split folder, copy each top-level .apk into it, register the app
     * with SplitInstallManager, stream all copies into one session, then commit. Once committed,
     * the install result goes to the service named in SERVICE_NAME and not to this callback.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void installSplitApk(Context context, String srcApkPath, String gamePackageName, String appName, InstallResultcallBack callBack) {
        LogUtil.d("ApkUpdateUtils", "startInstallSplitApp enter");
        ThreadPool.computation(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("ApkUpdateUtils","installSplitApk enter 0");
                // Each game package has its own folder. Existing files are deleted first so splits
                // from an earlier attempt are not written into this session.
                String savePath = PathUtil.getExternalDataPath(context) + gamePackageName + "/split";
                File saveFolder = new File(savePath);
                if (!saveFolder.exists()) {
                    saveFolder.mkdirs();
                } else {
                    File[] files = saveFolder.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            file.delete();
                        }
                    }
                }
                File[] fileList = new File(srcApkPath).listFiles();
                List<String> pathList = new ArrayList<>();
                List<String> targetList = new ArrayList<>();
                // Only regular files ending in ".apk" directly inside the folder are used;
                // subfolders and other files are skipped. The two lists grow together, so index i
                // in each refers to the same split.
                for (File f : fileList) {
                    LogUtil.d("ApkUpdateUtils","installSplitApk filePath:"+f.getAbsolutePath());
                    if (f.isFile() && f.getAbsolutePath().endsWith(".apk")) {
                        LogUtil.d("ApkUpdateUtils","installSplitApk is split source apk filePath:"+f.getAbsolutePath());
                        pathList.add(f.getAbsolutePath());
                        String target = savePath + File.separator + f.getName();
                        LogUtil.d("ApkUpdateUtils","installSplitApk is split apk target filePath:"+target);
                        targetList.add(target);
                    }
                }
                //拷贝过程，直接文件copy
                if (pathList.size() > 0 && targetList.size() > 0 && pathList.size() == targetList.size()) {
                    boolean isCopyAllSuccess = true;
                    try {
                        for (int i = 0; i < pathList.size(); i++) {
                            String path = pathList.get(i);
                            String target = targetList.get(i);
                            FileInputStream fis = new FileInputStream(new File(path));
                            // If any single copy fails, the whole install stops after a failure
                            // callback and toast, and no session is created.
                            boolean isCopySuccess = FileUtil.copyFile(fis, target);
                            if (!isCopySuccess){
                                ThreadPool.mainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callBack != null) {
                                            callBack.onResult(false);
                                        }
                                        Toast.makeText(context,
                                                String.format(ResourceUtil2.getString(context, "app_installing_failure"), appName), Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isCopyAllSuccess = false;
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callBack != null) {
                                    callBack.onResult(false);
                                }
                                Toast.makeText(context,
                                        String.format(ResourceUtil2.getString(context, "app_installing_failure"), appName), Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }

                    // The registration and toast are posted to the main thread without waiting,
                    // while the session work continues here.
                    if (isCopyAllSuccess){
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                //加入正在安装队列
                                SplitInstallManager.getInstance().putSplit(gamePackageName, appName);
                                Toast.makeText(context,
                                        String.format(ResourceUtil2.getString(context, "app_installing_start_doing"), appName), Toast.LENGTH_LONG).show();
                            }
                        });
                        PackageInstaller.Session session = null;
                        try {
                            PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
                            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                            params.setInstallLocation(PackageInfo.INSTALL_LOCATION_AUTO);
                            // MODE_FULL_INSTALL means the session must hold the base APK and every
                            // split. That is why every copied file is written below, not only the
                            // changed ones.
                            int sessionId = packageInstaller.createSession(params);
                            session = packageInstaller.openSession(sessionId);
                            List<StreamEntry> descriptors = new ArrayList<StreamEntry>(targetList.size());
                            for (String target : targetList) {
                                descriptors.add(new FileStreamEntry(new File(target)));
                            }
                            StreamSource mApkSource = new ListStreamSource(descriptors);
                            //需要将所有的apk写入session中，所以使用全部写入，否者会出现找不到相应的apk，报错误为；
                            /*
                                android.content.pm.PackageParser$PackageParserException: Split config.ro
                                    mapped to split+config.ro expected one of []
                                    at android.content.pm.PackageParser.splitToComponentId(PackageParser.java:212)
                             */
                            while (mApkSource.advance()) {
                                // Each entry is written under its own file name with its known
                                // length. fsync makes sure the bytes are stored before the next
                                // entry and before commit.
                                try (InputStream apkInputStream = mApkSource.openStream(); OutputStream sessionOut = session.openWrite(mApkSource.getName(), 0, mApkSource.getLength())) {
                                    StreamCopier.copy(apkInputStream, sessionOut);
                                    session.fsync(sessionOut);
                                }
                            }
                            // The PendingIntent targets the service by explicit component and
                            // carries the custom action, so the system sends the session status
                            // there once commit is processed.
                            LogUtil.d("ApkUpdateUtils", "installSplitApk startInstallSplitApp send service");
                            Intent intent = new Intent();
                            intent.setAction(ACTION_SPLIT_APK_AND_INSTALL);
                            intent.setComponent(new ComponentName(context.getPackageName(), SERVICE_NAME));

                            // 安装结果交由服务处理
                            session.commit(PendingIntent.getService(context, 0,
                                    intent, 0).getIntentSender());
                            // True here means only that the session was committed; success or
                            // failure comes later through the service.
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callBack != null) {
                                        callBack.onResult(true);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.w("ApkUpdateUtils", e);
                            // Abandoning the session drops the written splits. The failure path
                            // also removes the app from SplitInstallManager, undoing the
                            // registration posted after the copy.
                            if (session != null) {
                                try {
                                    session.abandon();
                                } catch (Exception ignored) {
                                }
                            }
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callBack != null) {
                                        callBack.onResult(false);
                                    }
                                    SplitInstallManager.getInstance().removeSplit(gamePackageName);
                                    SharedPrefsHelper.getInstance(context, "sp_total_info").putBoolean(SP_KEY_CLOSE_MIUI_NOTICE, true);
                                    ToastUtil.showToast(context, String.format(ResourceUtil2.getString(context, "app_installing_failure"), appName));
                                }
                            });
                        } finally {
                            // Runs after success and after abandon alike, so the session handle is
                            // always released on this thread.
                            if (session != null) {
                                session.close();
                            }
                        }
                    }
                } else {
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onResult(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true only when the code equals 10, the message carries a Bundle, and its short "b64"
     * value is not 1. For example, a Bundle without "b64" reads as 0 and gives true. Code 9, a
     * null message or a non-Bundle obj gives false.
     */
    public static boolean isMainUpdate(Message msg, int externalUpdateCode){
        boolean isMain = false;
        //当前处于更新状态
        if (externalUpdateCode == 10 && msg != null){
            Object obj = msg.obj;
            if (obj != null && obj instanceof Bundle){
                Bundle bundle = (Bundle) obj;
                short is_b64_update = bundle.getShort("b64", (short) 0);
                if (is_b64_update != 1){
                    isMain = true;
                }

                LogUtil.e("ApkUpdateUtils", "isB64Update is_Main_update: " + isMain);
            }
        }

        return isMain;
    }


}
