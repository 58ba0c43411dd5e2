/*
 * Downloads a file described by an Intent's extras on a background thread, resuming a partial file
 * through an HTTP Range request. It then checks the MD5 for some types and installs the result
 * according to its type. Packaged types (zip, main and names ending in _jar) are unzipped into
 * platformcache/tmp, their version is recorded, and bits are set in the update_info preference,
 * after which running processes may be killed and relaunched. Other types may raise an install
 * notification. Listeners learn of progress, completion and failure only through broadcasts, and
 * the static downloadMap, taken and released around each run, keeps one download per file name.
 */
package com.galtenor.kxqp.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.galtenor.kxqp.DownloadTask;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Reaches its Context through ContextHolder for the package name, resources, preferences and
 * broadcasts, and keeps the same object in context4 for APIs that take a Context argument.
 */
public class DownloadService extends ContextHolder {
    private Context context4;
    private TaskManager taskManager;
    /**
     * Shared by every instance and guarded by its own monitor. Keys are bare file names, so two
     * requests with the same file name count as one download even when their directories or URLs
     * differ.
     */
    private static final Map<String, DownloadTask> downloadMap = new HashMap<>();

    public DownloadService(TaskManager taskManager, Context context4) {
        super(context4);
        this.context4 = context4;
        this.taskManager = taskManager;
    }

    /**
     * 启动一个后台线程去下载文件
     */
    public void handleIntent(Intent intent) {
        // Only reads extras, claims the file name and starts a thread, so it returns before any
        // network work. A duplicate request returns silently with no broadcast.
        Log.d("DownloadService_export", "onHandleIntent: " + intent);
        String url = intent.getStringExtra("urlpath");
        intent.getStringExtra("download_callurl");
        String fileName = intent.getStringExtra("filename");

        String dir = intent.getStringExtra("filepath");
        final String md5 = intent.getStringExtra("md5");
        // For example, filepath "/sdcard/dl" and filename "app.apk" give "/sdcard/dl/app.apk";
        // this is the download target unless the type maps it elsewhere below.
        final String path = dir + File.separator + fileName;

        final String type = intent.getStringExtra("type");
        final String version = intent.getStringExtra("version");
        final boolean force = intent.getBooleanExtra("force", false);
        final String size = intent.getStringExtra("size");
        final boolean isShowUpatePrompt = intent.getBooleanExtra("isShowUpatePrompt", true);
        Log.d("DownloadService_export", "url:" + url + " fileName:" + fileName + "  dir:" + dir);
        // 同一个文件只允许一个下载任务
        synchronized (downloadMap) {
            // The check and the put share one lock, so of two concurrent requests for the same
            // file only one gets past here. The entry is removed in the thread's finally block.
            if (downloadMap.containsKey(fileName)) {
                Log.d("DownloadService_export", "already in map " + fileName);
                return;
            }
            DownloadTask task = new DownloadTask(type, force, url, version, size, md5);
            downloadMap.put(fileName, task);
            Log.d("DownloadService_export", "put into downloadMap " + fileName);
        }
        Runnable command = new Runnable() {
            @Override
            public void run() {
                // Registered when the thread starts and removed in the finally block, so
                // TaskManager holds this runnable while it runs.
                taskManager.addTask(this);
                //在SharedPreferences记录当前下载的Apk的状态
                getSharedPreferences("kxqp",
                        Context.MODE_PRIVATE).edit().putString("apkDownloadStatus",
                        "downloading").commit();
                int downloadedLength = 0;
                int contentLength = 0;
                byte[] bt = new byte[1024];
                int progress = 0;
                String pkgName = getPackageName();
                try {
                    File fileDir = new File(dir);
                    //判断文件夹是否存在，没有则创建
                    fileDir.mkdirs();
                    // The mkdirs result is ignored; what decides is whether the directory exists
                    // afterwards, and a missing one ends the run with the create-dir error
                    // broadcast.
                    if (fileDir.isDirectory()) {
                        try {
                            // Only a failure to start the chmod process is caught. The command's
                            // exit status is never read, and the download continues either way.
                            String cmd = "chmod 755 " + dir;
                            Runtime.getRuntime().exec(cmd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            int errorCreateDir = getResources().getIdentifier("ds_error_create_dir_failed", "string", pkgName);
                            publishError(getResources().getString(errorCreateDir), type);
                            return;
                        }
                    } else {
                        int errorCreateDir = getResources().getIdentifier("ds_error_create_dir_failed", "string", pkgName);
                        publishError(getResources().getString(errorCreateDir), type);
                        return;
                    }
                    String targetPath = path;
                    String targetFileName = fileName;
                    // Packaged types download to a .dload temporary beside a fixed final name:
                    // "zip" gives dir/vm.zip.dload and vm.zip, "main" gives dir/main.zip.dload and
                    // main.zip, and "abc_jar" gives abc.zip and dir/abc.zip.dload. TYPE_VM writes
                    // to PathUtil's path for the requested name. Any other type, or null, writes
                    // straight to dir/filename.
                    if (type != null && (type.equals("zip") || type.equals("main") || type.endsWith("_jar") || type.equals(DownloadTask.TYPE_VM))) { //修改默认的下载路径
                        if (type.equals("zip")) {
                            targetPath = dir + File.separator + "vm.zip.dload";
                            targetFileName = "vm.zip";
                        } else if (type.equals("main")) {
                            targetPath = dir + File.separator + "main.zip.dload";
                            targetFileName = "main.zip";
                        } else if (type.endsWith("_jar")) {
                            targetFileName = type.replace("_jar", ".zip");
                            targetPath = dir + File.separator + targetFileName + ".dload";
                        } else if (type.equals(DownloadTask.TYPE_VM)) {
                            targetPath = PathUtil.getVmFilePath(context4, fileName);
                        }
                    }
                    File targetFile = new File(targetPath);
                    URL url1 = new URL(url);
                    HttpURLConnection httpConn = (HttpURLConnection) url1.openConnection();
                    //设置连接超时时间和读取超时时间
                    httpConn.setConnectTimeout(30000);
                    httpConn.setReadTimeout(30000);
                    //设置不对数据流进行压缩
                    httpConn.setRequestProperty("Accept-Encoding", "identity");
                    //判断文件是否已存在
                    if (targetFile.exists()) {
                        //读取已存在文件的大小
                        downloadedLength = (int) targetFile.length();
                        //设置Http协议头里面的Range属性(请求获取指定区域的数据)
                        httpConn.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
                        // A 206 answer means the server honoured the Range, so the stream
                        // continues from downloadedLength. Any other code reopens an unranged
                        // connection to learn the full length and compare. Equal means the file on
                        // disk is already complete, larger means it is stale and is deleted, and
                        // smaller means the server did not resume, so the run stops with a network
                        // error.
                        if (httpConn.getResponseCode() != 206) {
                            httpConn.disconnect();
                            httpConn = (HttpURLConnection) url1.openConnection();
                            //设置不对数据流进行压缩
                            httpConn.setRequestProperty("Accept-Encoding", "identity");
                            // getContentLength gives -1 when the server sends no length. In that
                            // case any existing file, even an empty one, counts as larger and is
                            // deleted before downloading afresh.
                            int totalLength = httpConn.getContentLength();
                            if (downloadedLength == totalLength) {
                                // Strips the .dload suffix to finish a packaged file, replacing
                                // any file already there; e.g. "/sdcard/dl/vm.zip.dload" becomes
                                // "/sdcard/dl/vm.zip".
                                if (type != null && (type.equals("zip") || type.equals("main") || type.endsWith("_jar"))) {
                                    int idx = targetPath.lastIndexOf(".dload");
                                    String target = targetPath.substring(0, idx);
                                    new File(target).delete();
                                    new File(targetPath).renameTo(new File(target));
                                }
                                boolean misMatch = false;
                                // Null, packaged and _res types take the first branch, and the
                                // else branch compares the MD5 for every other type. A missing
                                // expected or computed MD5 counts as a match, so the file is
                                // accepted, 100 percent is broadcast, and the install notification
                                // may follow.
                                if (type == null || type.equals("zip") || type.equals("main") || type.endsWith("_jar") || type.endsWith("_res")) {
                                    if (!StringUtils.isEmpty(type) && type.equals(DownloadTask.TYPE_VM)) {
                                        String targetJar = PathUtil.getVmFilePath(context4, VersionManager.jarFileName);
                                        new File(targetJar).delete();
                                        new File(targetPath).renameTo(new File(targetJar));
                                        GameUtil gameUtil = GameUtil.getIntance();
                                        gameUtil.initContext(context4);
                                        String dMd5 = gameUtil.getFileMd5(targetPath);
                                        if (md5 != null && dMd5 != null) {
                                            if (!md5.equals(dMd5)) {
                                                misMatch = true;
                                            }
                                        }
                                    }
                                } else {
                                    String dMd5 = GameUtilBuild.getIntance().computeFileMd5(targetPath);
                                    if (md5 != null && dMd5 != null) {
                                        if (!md5.equals(dMd5)) {
                                            misMatch = true;
                                        }
                                    }
                                    if (!misMatch) {
                                        Log.d("DownloadService_export", "run: " + url + " : " + fileName + " : " + isShowUpatePrompt);
                                        publishProgress(100, url, fileName);
                                        if (isShowUpatePrompt) {
                                            showInstallNotification(targetPath);
                                        }
                                    } else {
                                        Log.d("DownloadService_export", "misMatch" + " md5 = " + md5 + ", dMd5 = " + dMd5);
                                    }
                                }
                                // A complete, matching file is reported as finished without
                                // downloading. Returning here still runs the finally block that
                                // frees the file name.
                                if (!misMatch) {
                                    notifyDownloadFinished(dir, targetFileName, url, md5, type, version);
                                    httpConn.disconnect();
                                    return;
                                }
                                // A mismatching file is deleted and control falls through to a
                                // full download from offset 0 over the already reopened unranged
                                // connection.
                                File f = new File(targetPath);
                                f.delete();
                            } else if (downloadedLength > totalLength) {
                                //顺带删除下载的进度文件
                                new File(targetPath).delete();
                            } else {
                                int networkError = getResources().getIdentifier("network_error", "string", pkgName);
                                publishError(getResources().getString(networkError), type);
                                httpConn.disconnect();
                                return;
                            }
                            // Both the stale case and the mismatch case restart at offset 0, so
                            // the write below begins at the start of a new file.
                            downloadedLength = 0;
                        }
                    }
                    // On a 206 reply the content length covers only the remaining bytes, so the
                    // offset is added back: 400 bytes on disk and 600 remaining give 1000. After a
                    // restart the offset is 0 and the length is the full body.
                    contentLength = httpConn.getContentLength();
                    contentLength += downloadedLength;
                    InputStream inputStream = null;
                    RandomAccessFile raf = null;
                    try {
                        inputStream = new BufferedInputStream(httpConn.getInputStream());
                        raf = new RandomAccessFile(targetFile, "rw");
                        // Resumes writing where the existing bytes end, or at the start when
                        // downloadedLength is 0.
                        raf.seek(downloadedLength);
                        int lastProgressInPercent = 0;
                        int len;
                        while ((len = inputStream.read(bt)) != -1) {
                            downloadedLength += len;
                            //将读取到的文件写到文件中。
                            raf.write(bt, 0, len);
                            // Percent of the full size, truncated: 537 of 1000 bytes gives 53. A
                            // broadcast goes out only when the whole percent changes. Values above
                            // 100, from a body longer than announced, are not broadcast.
                            float fps = (float) downloadedLength / contentLength;
                            progress = (int) (fps * 100);
                            if (progress != lastProgressInPercent) {
                                lastProgressInPercent = progress;
                                if (lastProgressInPercent <= 100) {
                                    publishProgress(progress, url, fileName);
                                }
                            }
                        }
                    } finally {
                        // Closes the connection and both streams even when a read or write fails;
                        // the exception still reaches the outer catch.
                        httpConn.disconnect();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (raf != null) {
                            raf.close();
                        }
                    }
                    // After a full download, packaged types are MD5-checked when both hashes
                    // exist. A mismatch deletes the .dload file, so the next attempt starts from
                    // zero rather than resuming the same bytes.
                    if (type != null && (type.equals("zip") || type.equals("main") || type.endsWith("_jar"))) {
                        String dMd5 = GameUtilBuild.getIntance().computeFileMd5(targetPath);
                        if (md5 != null && dMd5 != null && !md5.equals(dMd5)) {
                            new File(targetPath).delete();
                            int errorDloadFailed = getResources().getIdentifier("ds_error_dload_failed", "string", pkgName);
                            publishError(getResources().getString(errorDloadFailed), type);
                            return;
                        }
                    }

                    String command = "chmod 755 " + targetPath;
                    Runtime runtime = Runtime.getRuntime();
                    runtime.exec(command);
                    // Packaged types are unzipped into
                    // /data/data/<package>/platformcache/tmp/<name>, where the name is the final
                    // file name without ".zip"; e.g. "main.zip" unzips to platformcache/tmp/main.
                    if (type != null && ((type.equals("zip") || type.equals("main")) || type.endsWith("_jar"))) {
                        String platformpath = "/data/data/" + getPackageName() + File.separator + "platformcache";
                        File cacheFile = new File(platformpath);
                        if (!cacheFile.exists() || !cacheFile.isDirectory()) {
                            cacheFile.mkdir();
                        }
                        String unzipDir = targetFileName.replace(".zip", "");
                        Log.v("DownloadService_export", "unzipDir:" + unzipDir);

                        String unzipPath = platformpath + "/tmp/" + unzipDir;
                        cacheFile = new File(unzipPath);
                        // An existing extraction directory has its top-level plain files deleted
                        // before unzipping; subdirectories and their contents stay.
                        if (cacheFile.exists() && cacheFile.isDirectory()) {
                            //清空目录
                            File[] files = cacheFile.listFiles();
                            for (File f : files) {
                                if (f.exists() && !f.isDirectory()) {
                                    f.delete();
                                }
                            }
                        } else {
                            cacheFile.mkdir();
                        }

                        // On any unzip failure the archive is deleted, so the next request
                        // downloads it again, and the exception is rethrown to the outer catch,
                        // which broadcasts the failure. ZipException is caught first because it is
                        // a subclass of IOException.
                        try {
                            unzip(new File(targetPath), unzipPath + "/");
                        } catch (ZipException e) {
                            File f = new File(targetPath);
                            f.delete();
                            throw e;
                        } catch (IOException ie) {
                            File f = new File(targetPath);
                            f.delete();
                            throw ie;
                        }

                        File file = new File(unzipPath);
                        if (file.exists() && file.isDirectory()) {
                            //tmp目录下的文件赋予执行权限
                            File[] files = file.listFiles();
                            // Runs over each top-level extracted entry. Every name not ending in
                            // .dex gets chmod 755. Each plain file that is not .dex or .jar
                            // removes the same-named file directly under platformcache; e.g.
                            // tmp/main/libx.so deletes platformcache/libx.so.
                            for (File f : files) {
                                platformpath = "/data/data/" + getPackageName() + File.separator + "platformcache" + File.separator;
                                String fPath = platformpath + f.getName();
                                cacheFile = new File(fPath);
                                if (!f.getName().endsWith(".dex")) {
                                    runtime.exec("chmod 755 " + f.getAbsolutePath());
                                }
                                if (f.isDirectory() || f.getName().endsWith(".dex") || f.getName().endsWith(".jar")) {
                                    continue;
                                }
                                if (cacheFile.exists()) {
                                    cacheFile.delete();
                                }
                            }
                        }

                        VersionManagerExt mVersionManagerExt = VersionManagerExt.getInstance();
                        // The version goes to a slot chosen by type: "zip" saves the VM version,
                        // "abc_jar" saves a jar version for "abc", and "main" saves the main
                        // version.
                        if (type.equals("zip")) {
                            mVersionManagerExt.saveVmVersion(version);
                        } else if (type.endsWith("_jar")) {
                            String companyType = type.replace("_jar", "");
                            mVersionManagerExt.saveJarVersion(version, companyType);
                        } else {
                            mVersionManagerExt.saveMainVersion(version);
                        }
                        // Renaming comes only after a successful unzip, so the final-named file
                        // changes only then; e.g. "main.zip.dload" becomes "main.zip" after the
                        // old one is deleted.
                        int idx = targetPath.lastIndexOf(".dload");
                        String target = targetPath.substring(0, idx);
                        new File(target).delete();
                        new File(targetPath).renameTo(new File(target));
                        // MODE_MULTI_PROCESS on API 11 and up makes the preferences reload values
                        // written by other processes. update_info is kept as a decimal string of
                        // bit flags.
                        SharedPreferences sharedPreferences = getSharedPreferences(
                                "platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        String updateInfo = sharedPreferences.getString("update_info", "0");
                        // A non-numeric update_info makes parseInt throw NumberFormatException,
                        // which the outer catch reports as a download failure.
                        int flag = Integer.parseInt(updateInfo);
                        boolean topActivity = false;
                        int rpid = 0, mpid = 0;
                        // Bits added per type: "main" ORs in 3, "_jar" ORs in 8, and "zip" ORs in
                        // 4 only while the app is on top and not forced; otherwise "zip" looks up
                        // the remote process instead. For example, a stored "8" with type "main"
                        // becomes 11.
                        if (type.equals("main")) {
                            topActivity = GameUtilBuild.getIntance().isTop(context4);
                            // The main process id is looked up only when forced or when the app is
                            // not on top. A pid of 0 means nothing is killed.
                            if (force || !topActivity) {
                                mpid = GameUtilBuild.getIntance().mainRunningPid(context4);
                            }
                            flag |= 3;
                        } else if (type.endsWith("_jar")) {
                            flag |= 8;
                        } else {
                            topActivity = GameUtilBuild.getIntance().isTop(context4);
                            if (topActivity && !force) { //只在后台时升级，如果force，也要重启app
                                flag |= 4;
                            } else {
                                rpid = GameUtilBuild.getIntance().remoteRunningPid(context4);
                            }
                        }
                        Log.d("DownloadService_export", "run: mpid = " + mpid + ", rpid = " + rpid + ", force = " + force + ", type = " + type + ", isTop = " + topActivity);
                        // The main process is killed before update_info is committed, and the
                        // remote process after it. A relaunch is requested only when the app was
                        // on top and force was set.
                        if (mpid > 0) {
                            killAndRelaunch(mpid, topActivity && force);
                        }
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("update_info", String.valueOf(flag));
                        editor.commit();
                        if (rpid > 0) {
                            killAndRelaunch(rpid, topActivity && force);
                        }
                    } else if (type != null && type.equals(DownloadTask.TYPE_VM)) {
                        // TYPE_VM moves the downloaded file to PathUtil's path for
                        // VersionManager.jarFileName, replacing any file there, and records the
                        // version with saveCompVersion.
                        String targetJar = PathUtil.getVmFilePath(context4, VersionManager.jarFileName);
                        new File(targetJar).delete();
                        new File(targetPath).renameTo(new File(targetJar));
                        GameUtil gameUtil = GameUtil.getIntance();
                        gameUtil.initContext(context4);
                        VersionManager.getInstance().setContext(context4);
                        VersionManager.getInstance().saveCompVersion(version);

                        SharedPreferences sharedPreferences = getSharedPreferences(
                                "platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                                        : Context.MODE_MULTI_PROCESS);
                        String updateInfo = sharedPreferences.getString("update_info", "0");

                        SharedPreferences mSharedPre = context4.getSharedPreferences(
                                "kxqp", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                                        : Context.MODE_MULTI_PROCESS);
                        String sp_key_update_vm_msg = mSharedPre.getString("sp_key_update_vm_msg", "");

                        int flag = Integer.parseInt(updateInfo);
                        int rpid = 0;
                        // A forced update whose stored sp_key_update_vm_msg passes
                        // IdentityUtil.matches clears bit 4 and kills the remote process without a
                        // relaunch; otherwise bit 4 is set. For example, flag 7 becomes 3 in the
                        // first case, and flag 3 becomes 7 in the second.
                        if (force && IdentityUtil.matches(sp_key_update_vm_msg)) {
                            rpid = GameUtilBuild.getIntance().remoteRunningPid(context4);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("update_info", String.valueOf(flag & ~4));
                            editor.commit();
                            if (rpid > 0) {
                                killAndRelaunch(rpid, false);
                            }
                        } else {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("update_info", String.valueOf(flag | 4));
                            editor.commit();
                        }
                    }
                    // Every successful path reaching here broadcasts completion. The install
                    // notification follows only for non-null types other than zip, main, _jar and
                    // _res, and only when prompting is enabled.
                    notifyDownloadFinished(dir, targetFileName, url, md5, type, version);
                    if (type != null && !type.equals("zip") && !type.equals("main") && !type.endsWith("_jar") && !type.endsWith("_res") && isShowUpatePrompt) {
                        showInstallNotification(targetPath);
                    }
                } catch (Exception e) {
                    // Any exception, including rethrown unzip errors and preference parse errors,
                    // becomes one generic download-failed error broadcast.
                    e.printStackTrace();
                    int errorDloadFailed = getResources().getIdentifier("ds_error_dload_failed", "string", pkgName);
                    publishError(getResources().getString(errorDloadFailed), type);
                    Log.e("DownloadService_export", "run: has exception = " + e.getMessage());
                } finally {
                    // Runs on every exit, including early returns, so a later request for the same
                    // file name can start again.
                    synchronized (downloadMap) {
                        downloadMap.remove(fileName);
                    }
                    taskManager.removeTask(this);
                }
            }
        };
        // Each accepted request gets its own new thread. Apart from the per-file-name check,
        // nothing limits how many run at once.
        new Thread(command).start();
    }

    /**
     * Kills pid and, when updateLater is set, restarts HelloActivity. On devices whose
     * Build.MANUFACTURER matches the name checked below, the restart is scheduled with
     * AlarmManager 100 ms ahead and the kill comes last. Elsewhere the process is killed first,
     * then the PendingIntent is sent directly after a 100 ms sleep. Process.killProcess only
     * affects processes the platform lets this uid signal.
     */
    private void killAndRelaunch(final int pid, boolean updateLater) {
        boolean isXiaomi = "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        if (!isXiaomi) {
            android.os.Process.killProcess(pid);
        }
        if (updateLater) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context4.getPackageName(),
                    "com.galtenor.kxqp.ui.HelloActivity"));
            // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP
            // removes activities above an existing HelloActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                PendingIntent restartIntent = PendingIntent.getActivity(
                        context4.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                if (isXiaomi) {
                    AlarmManager mgr = (AlarmManager) context4.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    restartIntent.send();
                }
            } catch (Exception e) {
                // Failures building or sending the restart are only printed; on the non-matching
                // path the process has already been killed by then.
                e.printStackTrace();
            }
        }

        if (isXiaomi) {
            android.os.Process.killProcess(pid);
        }
    }

    /**
     * 解压文件到指定目录
     *
     * @throws IOException
     */
    private void unzip(File zipFile, String descDir) throws ZipException, IOException {
        // Extracts every entry of zipFile under descDir, creating directories as needed and
        // overwriting existing files. The target is given a trailing separator and canonicalised
        // once. Each entry's resolved path must stay inside it, so an entry like "../x" raises
        // ZipException before anything is written for it.
        File pathFile;
        String currentTarget = "";
        if (!descDir.endsWith(File.separator)) {
            currentTarget = descDir + File.separator;
        } else {
            currentTarget = descDir;
        }
        String baseCanonical = new File(currentTarget).getCanonicalPath();
        ZipFile zip = new ZipFile(zipFile);
        try {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                pathFile = new File(currentTarget + zipEntryName);
                if (!isWithinDir(baseCanonical, pathFile)) {
                    zip.close();
                    throw new ZipException("Entry outside target dir: " + zipEntryName);
                }
                //判断路径是否存在,不存在则创建文件路径
                if (entry.isDirectory()) {
                    pathFile.mkdir();
                } else {
                    // File entries may arrive before or without their directory entries, so parent
                    // directories are created for each file.
                    pathFile.getParentFile().mkdirs();
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(pathFile));
                    InputStream in = null;
                    try {
                        in = new BufferedInputStream(zip.getInputStream(entry));
                        int count = -1;
                        byte[] by = new byte[1024];
                        // Copies in 1024-byte chunks; both streams are closed in the finally block
                        // even when a read fails.
                        while ((count = in.read(by, 0, 1024)) != -1) {
                            out.write(by, 0, count);
                        }
                        out.flush();
                    } finally {
                        // 关闭流
                        out.close();
                        if (in != null) {
                            in.close();
                        }
                    }
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The separator in
     * the prefix test keeps "/a/bc" from counting as inside "/a/b", while "/a/b" itself and
     * "/a/b/c" do count.
     */
    private static boolean isWithinDir(String baseCanonical, File file) throws IOException {
        String filePath = file.getCanonicalPath();
        return filePath.equals(baseCanonical) || filePath.startsWith(baseCanonical + File.separator);
    }

    /**
     * Marks apkDownloadStatus as "finished" in the kxqp preferences, then broadcasts
     * <package>.download.finished. The path extra carries the directory, and fileName is the final
     * name after any type mapping.
     */
    private void notifyDownloadFinished(String path, String fileName, String urlPath, String md5, String type, String version) {
        //在SharedPreferences标识当前APK已经下载完毕
        getSharedPreferences("kxqp",
                Context.MODE_PRIVATE).edit().putString("apkDownloadStatus",
                "finished").commit();
        //下载完成发出广播
        Intent intent = new Intent(getPackageName() + ".download.finished");
        intent.putExtra("filepath", path);
        intent.putExtra("filename", fileName);
        intent.putExtra("urlpath", urlPath);
        intent.putExtra("md5", md5);
        intent.putExtra("type", type);
        intent.putExtra("version", version);
        sendBroadcast(intent);
    }

    /**
     * 更新广播中的进度信息
     */
    public void publishProgress(int progress, String urlPath, String fileName) {
        //发出广播
        Log.d("DownloadService_export", "publishProgress entered progress:" + progress);
        // Receivers match on the package-based action and can tell downloads apart by the urlpath
        // and filename extras. These carry the requested name even when the type renames the file.
        Intent intent = new Intent(getPackageName() + ".download.progress");
        intent.putExtra("progress", progress);
        intent.putExtra("urlpath", urlPath);
        intent.putExtra("filename", fileName);
        sendBroadcast(intent);
    }

    private void publishError(String error, String type) {
        // Unlike the progress and finished actions, this action is a fixed string rather than one
        // derived from getPackageName. The type extra tells receivers which kind of download
        // failed.
        Intent intent = new Intent("com.galtenor.kxqp.download.error");
        intent.putExtra("error", error);
        intent.putExtra("type", type);
        sendBroadcast(intent);
    }

    //应用下载完成后，显示通知栏是否安装
    private void showInstallNotification(String path) {
        Intent newIntent;
        // Both branches build the same install intent; API 24 and up also grant read permission on
        // its URI.
        if(Build.VERSION.SDK_INT >= 24) {
            newIntent = GameUtilBuild.getInstallIntent(path);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            newIntent = GameUtilBuild.getInstallIntent(path);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses an existing pending intent and replaces
        // its extras.
        PendingIntent pending = PendingIntent.getActivity(context4,
                0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context4);

        int idNewVersionDesc = getResources().getIdentifier("new_version_desc", "string", getPackageName());
        String language = Locale.getDefault().getLanguage();
        if (idNewVersionDesc == 0) {
            if (language != null) {
                language.equals("zh");
            }
        } else {
            getString(idNewVersionDesc);
        }

        String newVersionTitle;
        int idNewVersionTitle = getResources().getIdentifier("new_version_title", "string", getPackageName());
        if (idNewVersionTitle == 0) {
            // Without a title resource, Chinese text is used when the default locale's language is
            // "zh", and English otherwise.
            newVersionTitle = (language != null && language.equals("zh")) ? "有新版本啦" : "New Version Available";
        } else {
            newVersionTitle = getString(idNewVersionTitle);
        }

        int iconId = getResources().getIdentifier("icon", "drawable",getPackageName());
        Notification notify = null;
        builder.setContentIntent(pending).setContentText(getString(idNewVersionDesc)).setContentTitle(newVersionTitle).setSmallIcon(iconId).setAutoCancel(true);
        notify = builder.build();
        // A fixed notification id of 2 means each new install notification replaces the previous
        // one.
        manager.notify(2, notify);
    }
}
