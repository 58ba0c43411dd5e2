/*
 * Tracks which packages are being installed and drives several ways of installing APKs. It checks
 * a downloaded self-update and either launches the installer or starts a download, hands a single
 * APK to the system installer activity, and streams a folder of split APKs into a PackageInstaller
 * session on a worker thread. installSplitApp sets a flag in installStateMap before its work
 * starts and records the session id in sessionIdMap. clearInstallState, the failure paths and
 * checkInstallSession remove those entries, so isInstalling and getInstallSession only see
 * sessions started by installSplitApp. Update checks compare the file at getDownloadApkUri with an
 * MD5 saved in shared preferences.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.LogUtil;

import com.galtenor.kxqp.util.ToastUtil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.bitmap.bean.NativeVpnInfo;
import com.galtenor.kxqp.gs.bean.InstallResultcallBack;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.vip.FileStreamEntry;
import com.galtenor.kxqp.gs.vip.ListStreamSource;
import com.galtenor.kxqp.gs.vip.SplitInstallManager;
import com.galtenor.kxqp.gs.vip.StreamCopier;
import com.galtenor.kxqp.gs.vip.StreamEntry;
import com.galtenor.kxqp.gs.vip.StreamSource;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import com.galtenor.user.account.binding.AppNameUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Apk 文件安装相关的工具方法
 */
public class ApkInstallUtil {

    /**
     * Maps a package name to the PackageInstaller session id that installSplitApp created. Only
     * positive ids are stored. This map exists from class load, while installStateMap is created
     * on its first write, so code reading installStateMap must allow for null.
     */
    private static Map<String, Integer> sessionIdMap = new ConcurrentHashMap<>();

    //记录正在安装的应用集合
    private static ConcurrentHashMap<String, Boolean> installStateMap;

    /**
     * installSplitApp calls this before its background work starts, so a second call for the same
     * package is turned away by isInstalling.
     */
    public static void markInstalling(String pkg) {
        setInstallState(pkg, true);
    }

    /**
     * 更新集合数据
     *
     * @param pkg   更新包名
     * @param state 更新状态，true: 正在安装 false：安装完毕
     */
    public static void setInstallState(String pkg, boolean state) {
        // The first write creates the map. Until a state has been set, isInstalling and
        // clearInstallState see null and treat every package as not installing.
        if (installStateMap == null) {
            installStateMap = new ConcurrentHashMap<>();
        }
        installStateMap.put(pkg, state);
    }

    /**
     * 获取包名对应的应用是否正在安装
     *
     * @param pkg
     * @return true：是，false：否
     */
    public static boolean isInstalling(String pkg) {
        // A package that was never set or was removed reads as not installing, and so does a
        // stored false, so the two cases look the same to callers.
        if (installStateMap != null && installStateMap.get(pkg) != null) {
            return installStateMap.get(pkg).booleanValue();
        }
        return false;
    }

    /**
     * Removes both the install flag and the recorded session id, so a later installSplitApp for
     * the same package is no longer blocked. An empty name is ignored. If installStateMap was
     * never created, the method returns early and sessionIdMap is left as it is too.
     */
    public static void clearInstallState(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (installStateMap == null) {
            return;
        }
        installStateMap.remove(pkg);
        sessionIdMap.remove(pkg);
    }

    /**
     * 判断版本是否已下载
     *
     * @param context
     * @return true 新版本已下载且比当前版本新，false未下载新版本
     */
    public static boolean isNewVersionReady(Context context) {
        // All three checks must pass: download state 1, an archive MD5 equal to the saved value,
        // and an archive that is this app's package with a higher versionCode than the installed
        // copy. Unlike installUpdate, this method always reads sp_new_version_info.
        String mNewMd5 = SharedPrefsHelper.open(context, "sp_new_version_info").getUpgradeInfo().getString("md5", "");
        ApkDownloadManager mDownloadManager = ApkDownloadManager.getInstance(context);
        int status = mDownloadManager.getUpgradeDownloadState();
        Log.d("Update-Helper", "status: " + status);
        boolean isUpdate = false;
        Uri downloadUri = getDownloadApkUri(context);
        if (downloadUri != null && status == 1) {
            String filePath = downloadUri.getPath();
            String newMd5 = GameUtil.getIntance().getFileMd5(filePath);
            // equals on the saved value returns false when getFileMd5 gives null, so an unreadable
            // file reports that no update is ready.
            if (mNewMd5.equals(newMd5) && isNewerThanInstalled(getArchiveInfo(context, filePath), context)) {
                isUpdate = true;
            }
        }
        return isUpdate;
    }
    /**
     * 安装更新
     *
     * @param context
     */
    public static boolean installUpdate(Context context, String workActivity, boolean noAdsWorkActivity) {
        // noAdsWorkActivity chooses which preference file holds the expected MD5. The method
        // returns false when it launches the installer for a verified file. Otherwise it returns
        // whatever startDownload reports.
        String mNewMd5 = SharedPrefsHelper.open(context,
                noAdsWorkActivity ? "sp_new_version_info_assistant" : "sp_new_version_info").getUpgradeInfo().getString("md5", "");
        Log.d("Update-Helper", " md5: " + mNewMd5);
        ApkDownloadManager mDownloadManager = ApkDownloadManager.getInstance(context);
        int status = mDownloadManager.getUpgradeDownloadState();
        Log.d("Update-Helper", "status: " + status);
        // With status 1, a file whose MD5 matches goes straight to the installer. A mismatched or
        // null hash clears the stored upgrade state and falls through to a new download.
        if (status == 1) {
            Uri downloadUri = getDownloadApkUri(context);
            if (downloadUri != null) {
                String filePath = downloadUri.getPath();
                String newMd5 = GameUtil.getIntance().getFileMd5(filePath);
                if (newMd5 != null) {
                    if (newMd5.equals(mNewMd5)) {
                        startInstallV2(context, downloadUri.getPath());
                        return false;
                    } else {
                        mDownloadManager.clearUpgradeState();
                    }
                } else {
                    mDownloadManager.clearUpgradeState();
                }
            }
            //启动下载
            return doInstall(context, workActivity, noAdsWorkActivity);
        } else if (status == 16) {
            //启动下载
            mDownloadManager.clearUpgradeState();
            // Status 16 also clears the stored upgrade state before downloading again. Any status
            // other than 1 and 16 starts the download without clearing.
            return doInstall(context, workActivity, noAdsWorkActivity);
        } else {
            //启动下载
            return doInstall(context, workActivity, noAdsWorkActivity);
        }
    }


    /**
     * 安装更新
     *
     * @param context
     */
    public static TimestampFlag installUpdateWithResult(Context context, String workActivity, boolean noAdsWorkActivity) {
        // Follows the same decision tree as installUpdate, but reads the expected MD5 only after
        // the file hash is known to be non-null. Each outcome is wrapped in a TimestampFlag whose
        // first argument is always -1. The second argument is false when the installer was
        // launched, and otherwise it is the startDownload result.
        ApkDownloadManager mDownloadManager = ApkDownloadManager.getInstance(context);
        int status = mDownloadManager.getUpgradeDownloadState();
        Log.d("Update-Helper", "status: " + status);
        if (status == 1) {
            Uri downloadUri = getDownloadApkUri(context);
            if (downloadUri != null) {
                String filePath = downloadUri.getPath();
                String newMd5 = GameUtil.getIntance().getFileMd5(filePath);
                if (newMd5 != null) {
                    String mNewMd5 = SharedPrefsHelper.open(context,
                            noAdsWorkActivity ? "sp_new_version_info_assistant" : "sp_new_version_info").getUpgradeInfo().getString("md5", "");
                    if (newMd5.equals(mNewMd5)) {
                        startInstallV2(context, filePath);
                        return new TimestampFlag(-1, false);
                    } else {
                        mDownloadManager.clearUpgradeState();
                    }
                } else {
                    mDownloadManager.clearUpgradeState();
                }
            }
            //启动下载
            boolean flag = doInstall(context, workActivity, noAdsWorkActivity);
            return new TimestampFlag(-1, flag);
        } else if (status == 16) {
            //启动下载
            mDownloadManager.clearUpgradeState();
            boolean flag = doInstall(context, workActivity, noAdsWorkActivity);
            return new TimestampFlag(-1, flag);
        } else {
            //启动下载
            boolean flag = doInstall(context, workActivity, noAdsWorkActivity);
            return new TimestampFlag(-1, flag);
        }
    }

    /**
     * Only starts a download through ApkDownloadManager and returns its result; nothing is
     * installed here.
     */
    private static boolean doInstall(Context context, String workActivity, boolean noAdsWorkActivity) {
        ApkDownloadManager mDownloadManager = ApkDownloadManager.getInstance(context);
        //启动下载
        return  mDownloadManager.startDownload(workActivity, noAdsWorkActivity);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so the intent can also be started from a non-Activity context.
     * Unlike startInstallV2, this method lets any exception from startActivity reach the caller.
     */
    public static void startInstall(Context context, Uri apk) {
        String apkPath = apk.getPath();
        LogUtil.d("ApkUpdateUtils","startInstall path: " + apkPath);
        Intent intent = GSUtil.getInstallActivityIntent(apkPath);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Builds an ACTION_VIEW intent with the APK MIME type. A missing file is only logged, and a
     * failed launch is caught and logged, so the caller gets no signal either way.
     */
    public static void startInstallV2(Context context, String apkPath) {
        Log.d("ApkUpdateUtils", "startInstallV2: filePath " + apkPath);

        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File file = new File(apkPath);
        if (file.exists()) {
            Log.d("ApkUpdateUtils", "startInstallV2:file exit ");

            String pathApk = file.getAbsolutePath();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Uri uri = Uri.parse("file://" + pathApk);
                Log.d("ApkUpdateUtils", "apk uri :    " + uri);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority is the package name plus ".fileProvider". getUriForFile throws
                    // IllegalArgumentException if no FileProvider with that authority covers the
                    // file. That throw happens outside the try block below.
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                // Without this read grant the installer could not open the content uri.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                Log.e("ApkUpdateUtils", "installAPK: " + uri);
            }
            try {
                context.startActivity(install);
            } catch (Exception e) {
                Log.e("ApkUpdateUtils", "Failed in startInstallMainApp : " + e.getMessage());
            }
        }else {
            Log.d("ApkUpdateUtils","not find app: "+file.getAbsolutePath());
        }

    }

    /**
     * 根据 apk 下载的文件夹和文件名获取对应的 uri
     *
     * @param context 上下文
     * @return 对应的 uri
     */
    public static Uri getDownloadApkUri(Context context) {
        // Builds the external files Downloads folder path plus the app name and ".apk"; for an app
        // named Foo that gives .../Download/Foo.apk. The file is not checked for existence, so
        // callers get a uri even when nothing was downloaded.
        File file = new File(
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                        + File.separator + AppNameUtil.getAppName(context) + ".apk"
        );
        return Uri.fromFile(file);
    }

    /**
     * Parses the archive without installing it. getPackageArchiveInfo returns null for a missing
     * or unparsable file, and that null passes straight through.
     */
    private static PackageInfo getArchiveInfo(Context context, String filePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath,
                PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            return packageInfo;
        }
        return null;
    }

    /**
     * Returns true only when the archive is this app's own package and its versionCode is strictly
     * greater than the installed one. For example, archive 120 over installed 119 passes, and 119
     * over 119 does not. Any failure looking up the installed package is printed and counts as not
     * newer.
     */
    private static boolean isNewerThanInstalled(PackageInfo archiveInfo, Context context) {
        if (archiveInfo == null) {
            return false;
        }
        String packageName = context.getPackageName();
        if (!archiveInfo.packageName.equals(packageName)) {
            return false;
        }

        try {
            PackageManagerHelper pm = PackageManagerHelper.getInstance(context);
            PackageInfo packageInfo = pm.getNativePackageInfo(packageName, 0);
            if (archiveInfo.versionCode > packageInfo.versionCode) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false for an empty or missing path, for an archive older than the version saved in
     * NativeVpnInfo, for any exception during that check, and when startActivity fails. It returns
     * true only after the installer activity was started. If either the archive info or the saved
     * info is null, the version check is skipped and installation goes ahead.
     */
    public static boolean installApkFile(Context context, String apkPath, String pkgName) {
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }

        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            return false;
        }

        LogUtil.d("Install", "startInstall apkPath: " + apkPath);
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkPath, 1);
                //当资源包版本小于已有版本时，不进行安装
                final NativeVpnInfo nativeVpnInfo = NativeVpnInfo.getSavedInfo(context);
                if (pkgInfo != null && nativeVpnInfo != null) {
                    Log.d("ApkUpdateUtils", "startInstall:   version code =  " + pkgInfo.versionCode
                            + ",saved code = " + nativeVpnInfo.getVersionCode());
                    // Equal versions still install. For example, archive 5 against saved 5 passes,
                    // and archive 4 against saved 5 returns false.
                    if (pkgInfo.versionCode < nativeVpnInfo.getVersionCode()) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ApkUpdateUtils", "startInstall:  exception" + e.getMessage());
            return false;
        }

        try {
            Intent intent;
            // From N on, the original path is used with a read grant. Below N, the APK is first
            // copied to a temporary path by copyApkToTempPath. In both branches setFlags clears
            // any flags that getInstallActivityIntent had set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent = GSUtil.getInstallActivityIntent(apkPath);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                String filepath = GSUtil.copyApkToTempPath(context, pkgName, apkPath);//地址
                LogUtil.d("ApkUpdateUtils", "startInstall externalPath: " + filepath);
                intent = GSUtil.getInstallActivityIntent(filepath);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Validates the input, then sends split packages and single APKs to different installers. The
     * callback gets false at once, on the calling thread, if the path is empty, PlatSdkHelper
     * cannot find it, or appName is empty.
     */
    public static void installApp(Context context, String filePath, String pkgName, String appName, InstallResultcallBack callBack) {
        LogUtil.d("ApkUpdateUtils", "startInstall  apk enter");
        if (TextUtils.isEmpty(filePath)
                || !PlatSdkHelper.isPathExists(context, filePath)
                || StringUtils.isEmpty(appName)) {
            LogUtil.d("ApkUpdateUtils", "startInstall  apk path or appName error");
            if (callBack != null) {
                callBack.onResult(false);
            }
            return;
        }

        // Split packages normally go through installSplitApp. The assistant installs them only
        // when filePath is not an existing file, lies in the assistant, and
        // needCompatibleWithTargetSdkOfAssistantApp reports P or higher.
        if (PlatSdkHelper.isSplitApk(context, filePath)) {
            LogUtil.d("ApkUpdateUtils", "startInstall split apk");
            boolean needInstallSingleApk = true;
            if (!new File(filePath).exists() && PlatSdkHelper.isPathInAssistant(context, filePath)) {
                needInstallSingleApk = !PlatSdkHelper.needCompatibleWithTargetSdkOfAssistantApp(context, Build.VERSION_CODES.P);
            }
            if (needInstallSingleApk) {
                installSplitApp(context, filePath, pkgName, appName, callBack);
            } else {
                // This branch reports its outcome at once on the calling thread. installSplitApp
                // instead reports later from the main thread.
                boolean isSuccess = PlatSdkHelper.installApkToLocalInAssistant(context, filePath, pkgName, appName);
                if (callBack != null) {
                    callBack.onResult(isSuccess);
                }
            }
        } else {
            LogUtil.d("ApkUpdateUtils", "startInstall single apk");
            installSingleApk(context, filePath, pkgName, appName, callBack);
        }
    }

    /**
     * The callback's true means only that the installer activity was started, not that the package
     * got installed. Any exception, including one from the temporary copy, reports false.
     */
    public static void installSingleApk(Context context, String apkPath, String pkgName, String appName, InstallResultcallBack callBack) {
        LogUtil.d("ApkUpdateUtils", "startInstall apkPath: " + apkPath);
        try {
            Intent intent;
            // From N on, the path is passed as is with a read grant. Below N, the file first goes
            // through copyApkToTempPath and no grant flag is set. setFlags replaces any flags set
            // earlier on the intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent = GSUtil.getInstallActivityIntent(apkPath);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                String filepath = GSUtil.copyApkToTempPath(context, pkgName, apkPath);//地址
                LogUtil.d("ApkUpdateUtils", "startInstall externalPath = " + filepath);
                intent = GSUtil.getInstallActivityIntent(filepath);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // For a live Activity the NEW_TASK bit is cleared, so the installer opens in the
            // caller's task. A finishing Activity or any other context keeps NEW_TASK, which a
            // non-Activity context needs in order to start an activity.
            if (context instanceof Activity && !((Activity)context).isFinishing()) {
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_ACTIVITY_NEW_TASK));
                context.startActivity(intent);
            } else {
                context.startActivity(intent);
            }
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
     * Turns away a second call while the same package is flagged, with a toast. Otherwise it flags
     * the package, posts its name on event_split_apk_importing and does the rest on a computation
     * thread. The callback and all toasts run on the main thread. true means only that the session
     * was committed; the installer sends the final result through the PendingIntent given to
     * commit.
     */
    public static void installSplitApp(final Context context, final String apkDirPath, final String pkgName, final String appName, final InstallResultcallBack callBack) {
        LogUtil.d("ApkUpdateUtils", "startInstallSplitApp enter");

        if (isInstalling(pkgName)) {
            String doingText = ResourceUtil2.getString(context, "app_installing_doing_wait");
            // The resource string is formatted with appName as its single argument.
            doingText = String.format(doingText, new Object[] { appName });
            ToastUtil.showToast(context, doingText, Toast.LENGTH_SHORT);
            return;
        }

        // The flag is set before the worker is queued, so a quick second call is already blocked
        // even before any copying begins.
        markInstalling(pkgName);
        LiveDataBus.get().with("event_split_apk_importing").postValue(pkgName);

        ThreadPool.computation(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("ApkUpdateUtils", "installSplitApk enter 0");
                // A per-package split folder under the APK directory is created if it is missing,
                // or emptied if it exists. Only its direct children are deleted.
                String apkPathBase = PathUtil.getApkDirPath(context) + pkgName + "/split";
                File fileBase = new File(apkPathBase);
                if (!fileBase.exists()) {
                    fileBase.mkdirs();
                } else {
                    File[] oldFiles = fileBase.listFiles();
                    if (oldFiles != null) {
                        for (File file : oldFiles) {
                            file.delete();
                        }
                    }
                }


                File apkDir = new File(apkDirPath);
                // listFiles returns null when apkDirPath is not a readable directory. Both lists
                // then stay empty, and the else branch at the end reports false.
                File files[] = apkDir.listFiles();
                List<String> filesDuplicate = new ArrayList<>();
                List<String> filesStream = new ArrayList<>();

                if (files != null) {
                    for (File f : files) {
                        LogUtil.d("ApkUpdateUtils", "installSplitApk filePath:" + f.getAbsolutePath());

                        // Only regular files ending in .apk are kept; subdirectories and other
                        // files are skipped. Each accepted path is added unchanged to both lists,
                        // so the two lists always have the same size.
                        boolean isSplitApk = f.isFile() && f.getAbsolutePath().endsWith(".apk");

                        if (isSplitApk) {
                            LogUtil.d("ApkUpdateUtils", "installSplitApk is split source apk filePath:" + f.getAbsolutePath());
                            filesDuplicate.add(f.getAbsolutePath());

                            String outFileName = f.getAbsolutePath();
                            LogUtil.d("ApkUpdateUtils", "installSplitApk is split apk target filePath:" + outFileName);
                            filesStream.add(outFileName);
                        }
                    }
                }

                // Because both lists are filled together, this condition comes down to finding at
                // least one APK.
                if (filesDuplicate.size() > 0 && filesStream.size() > 0 && filesDuplicate.size() == filesStream.size()) {
                    // putSplit and the start toast are posted to the main thread, so they may run
                    // after the copy below has begun.
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            SplitInstallManager.getInstance().putSplit(pkgName, appName);
                            String startText = ResourceUtil2.getString(context, "app_installing_start_doing");
                            startText = String.format(startText, new Object[] { appName });
                            Toast.makeText(context, startText, Toast.LENGTH_LONG).show();
                        }
                    });
                    PackageInstaller.Session session = null;
                    try {
                        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
                        // MODE_FULL_INSTALL means the session must hold a complete set of APKs for
                        // the package, base APK included.
                        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                        params.setInstallLocation(PackageInfo.INSTALL_LOCATION_AUTO);
                        int sessionId = packageInstaller.createSession(params);
                        // Only a positive id is recorded, which is what lets checkInstallSession
                        // and getInstallSession find the session by package name.
                        if (sessionId > 0) {
                            sessionIdMap.put(pkgName, sessionId);
                        }
                        LogUtil.d("ApkUpdateUtils", "installSplitApk is split apk sessionID:" + sessionId);
                        session = packageInstaller.openSession(sessionId);

                        ArrayList<StreamEntry> streamList = new ArrayList<>(filesStream.size());

                        for (String file : filesStream) {
                            streamList.add(new FileStreamEntry(new File(file)));
                        }

                        StreamSource source = new ListStreamSource(streamList);
                        // Each entry is written into the session under the name and exact length
                        // the stream source reports. fsync forces the bytes to storage before the
                        // streams close, and try-with-resources closes both streams for every
                        // entry even when a copy fails.
                        while (source.advance()) {
                            try (InputStream in = source.openStream();
                                 OutputStream out = session.openWrite(source.getName(), 0, source.getLength())) {
                                StreamCopier.copy(in, out);
                                session.fsync(out);
                            }
                        }

                        LogUtil.d("ApkUpdateUtils", "installSplitApk startInstallSplitApp send service");
                        // The result of the session is delivered to CustomIntentService in this
                        // app under a fixed action.
                        Intent intent = new Intent();
                        intent.setAction("com.mibelor.gspace.export.split.apk.and.install.action");
                        intent.setComponent(new ComponentName(context.getPackageName(),
                                "com.galtenor.kxqp.gs.service.CustomIntentService"));
                        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
                        // commit returns at once and the session then belongs to the installer.
                        // The close in the finally block only releases this process's handle and
                        // does not abandon the session.
                        session.commit(pendingIntent.getIntentSender());
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callBack != null) {
                                    callBack.onResult(true);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // On any failure, abandon discards whatever was staged, and errors from
                        // abandon are swallowed. The install flag and session id are cleared, and
                        // the package name is posted again on the bus before switching to the main
                        // thread.
                        Log.w("ApkUpdateUtils", e);
                        if (session != null) {
                            try {
                                session.abandon();
                            } catch (Exception ignored) {
                            }
                        }
                        clearInstallState(pkgName);
                        LiveDataBus.get().with("event_split_apk_importing").postValue(pkgName);
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callBack != null) {
                                    callBack.onResult(false);
                                }
                                SplitInstallManager.getInstance().removeSplit(pkgName);
                                SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("sp_key_close_miui_notice", true);
                                String errMsg = e.getMessage();
                                LogUtil.d("ApkUpdateUtils", "installSplitApk errMsg = " + errMsg);
                                // An IOException whose message contains "allocate" in any case is
                                // reported by a local broadcast instead of a toast. The
                                // broadcast's action is the package name with
                                // SPLIT_REQUEST_RECEIVER_CALLBACK appended directly, and its
                                // bundle carries pkg, appName and status 6. Every other error
                                // shows the failure toast.
                                if (e instanceof IOException && errMsg != null && errMsg.toLowerCase().contains("allocate")) {
                                    Intent intent = new Intent();
                                    intent.setAction(context.getPackageName() + "SPLIT_REQUEST_RECEIVER_CALLBACK");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("pkg", pkgName);
                                    bundle.putString("appName", appName);
                                    bundle.putInt("status", 6);
                                    intent.putExtra("bundle", bundle);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                                    // The state was already cleared before this runnable was
                                    // posted, so these two calls repeat the clear and the bus
                                    // post.
                                    clearInstallState(pkgName);
                                    LiveDataBus.get().with("event_split_apk_importing").postValue(pkgName);
                                } else {
                                    String message = ResourceUtil2.getString(context, "app_installing_failure");
                                    message = String.format(message, new Object[] { appName });
                                    ToastUtil.showToast(context, message);
                                }
                            }
                        });
                    } finally {
                        if (session != null) {
                            session.close();
                        }
                    }
                } else {
                    // No APK was found, so the flag set at the start is cleared and the bus gets a
                    // second post, which keeps the package from staying flagged.
                    clearInstallState(pkgName);
                    LiveDataBus.get().with("event_split_apk_importing").postValue(pkgName);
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
     * 判断是否为主包更新
     * @return true：表示当前是主包更新
     */
    public static boolean isB64MainUpdate(Message msg, int gameType) {
        // Returns true only for gameType 10 with a Bundle in msg.obj whose short "b64" is anything
        // but 1, and a missing key counts as true. Any other game type, a null message or an obj
        // that is not a Bundle gives false.
        boolean b64Update = false;
        if (gameType == 10) {
            if (msg != null && msg.obj != null && msg.obj instanceof Bundle) {
                short b64 = ((Bundle)msg.obj).getShort("b64", (short)0);
                b64Update = b64 != 1; //未设置时默认为0，值为1时不是主包更新
                LogUtil.e("ApkUpdateUtils", "isB64Update is_Main_update: " + b64Update);
            }
        }
        return b64Update;
    }

    /**
     * Reports true while the recorded session is active, or while its progress lies strictly
     * between 0.8 and 1.0. For example, progress 0.9 on an inactive session counts, and exactly
     * 0.8 does not. Any other recorded id, non-positive ones included, drops the session id, the
     * install flag and the split entry, so a stale record cannot block a new install. With no
     * recorded id, the method returns false and changes nothing.
     */
    public static boolean checkInstallSession(Context context, String pkgName) {
        Integer session = sessionIdMap.get(pkgName);
        LogUtil.d("ApkUpdateUtils", "installSessionExists pkg: " + pkgName + ", session = " + session + ", context = " + context);
        if (session != null) {
            if (session > 0) {
                // getSessionInfo returns null for a session that no longer exists, which falls
                // through to the cleanup below.
                PackageInstaller.SessionInfo si = context.getPackageManager().getPackageInstaller().getSessionInfo(session);
                LogUtil.d("ApkUpdateUtils", "installSessionExists pkg: " + pkgName + ", session = " + session + ", si = " + si);
                if (si != null) {
                    LogUtil.d("ApkUpdateUtils", "installSessionExists pkg: " + pkgName + ", getProgress = " + si.getProgress() + ", isActive = " + si.isActive());
                }
                if (si != null && (si.isActive() || (si.getProgress() > 0.8f && si.getProgress() < 1.0f))) {
                    LogUtil.d("ApkUpdateUtils", "installSessionExists pkg: " + pkgName + ", session = " + session + ", isActive = " + si.isActive() + ", getProgress = " + si.getProgress());
                    return true;
                }
            }

            LogUtil.d("ApkUpdateUtils", "installSessionExists remove pkg: " + pkgName);
            sessionIdMap.remove(pkgName);
            installStateMap.remove(pkgName);
            SplitInstallManager.getInstance().removeSplit(pkgName);
        }

        return false;
    }

    /**
     * Uses the same test as checkInstallSession but only reads. It returns the SessionInfo when
     * the test passes and null otherwise, and never removes a stale record.
     */
    public static PackageInstaller.SessionInfo getInstallSession(Context context, String pkgName) {
        Integer session = sessionIdMap.get(pkgName);
        LogUtil.d("ApkUpdateUtils", "getInstallSession pkg: " + pkgName + ", session = " + session + ", context = " + context);
        if (session != null && session > 0) {
            PackageInstaller.SessionInfo si = context.getPackageManager().getPackageInstaller().getSessionInfo(session);
            LogUtil.d("ApkUpdateUtils", "getInstallSession pkg: " + pkgName + ", session = " + session + ", si = " + si);
            if (si != null && (si.isActive() || (si.getProgress() > 0.8f && si.getProgress() < 1.0f))) {
                LogUtil.d("ApkUpdateUtils", "installSessionExists pkg: " + pkgName + ", session = " + session + ", isActive = " + si.isActive() + ", getProgress = " + si.getProgress());
                return si;
            }
        }

        return null;
    }

    /**
     * Downloads the update from the url and installs it (installUpdate); install64 picks the
     * 64-bit assistant's update.
     */
    public static void install(Context context, String url, boolean install64) {
        // url is passed on as workActivity and install64 as noAdsWorkActivity, so install64 set to
        // true reads the MD5 from sp_new_version_info_assistant. The boolean result is dropped.
        installUpdate(context, url, install64);
    }

    /** A downloaded update goes straight to the installer, so the caller leaves for the home screen first. */
    public static boolean needGoHome(Context context) {
        // The result is exactly isNewVersionReady, which always reads sp_new_version_info.
        return isNewVersionReady(context);
    }

    public static boolean shouldReportShow(Message msg, int what) {
        // what is passed as gameType, so only a what of 10 can give true.
        return isB64MainUpdate(msg, what);
    }
}
