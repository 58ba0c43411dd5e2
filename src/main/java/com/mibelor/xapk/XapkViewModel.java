/*
 * Runs the xapk install pipeline on a background HandlerThread and reports to the UI through two
 * LiveData streams. startParse queues parseXapk, which first gets a directory. It unzips a file
 * path or a content uri into a folder, or uses a directory it was given as is. The directory is
 * then searched for manifest.json, which marks an xapk: OBB files are copied, the icon is saved,
 * and one apk or a split set is installed. Failing that, it looks for AndroidManifest.xml, which
 * marks an unzipped plain apk, and the archive itself is installed. Messages reuse one
 * InstallStatus object, while another thread estimates unzip progress from file size. init must
 * run before startParse.
 */
package com.mibelor.xapk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.app.util.log.AppLogger;
import com.mibelor.util.AndroidVersionNames;
import com.mibelor.util.ZipUtils;
import com.mibelor.xapk.model.InstallInfo;
import com.mibelor.xapk.model.XapkInfo;
import com.mibelor.xapk.model.XapkInfo.ExpansionsBean;
import com.mibelor.xapk.model.XapkInfo.SplitApksBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.ObbSavePositionControlHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 1. 复制apk或者目录到私有目录 2. 解压并解析出apk路径 3. 传递给主进程安装
 */
public class XapkViewModel extends ViewModel {

  private static final String LOG_TAG = "XapkViewModel";
  private static final String LOG_PRE = "XapkViewModel/";
  private static final String SCHEME_FILE = "file";
  private static final String SCHEME_CONTENT = "content";
  private static final String XAPK_FILE_TYPE = ".xapk";
  private static final String APK_FILE_TYPE = ".apk";
  private static final String APK_PATH_MANIFEST = "manifest.json";
  private static final String APK_PATH_ANDROID = "AndroidManifest.xml";

  /**
   * Application context set in init, so the ViewModel holds no Activity.
   */
  private Context context;
  private MutableLiveData<InstallStatus> statusLiveData = new MutableLiveData<>();
  private MutableLiveData<Integer> progressLiveData = new MutableLiveData<>();
  /**
   * Parsing and the cleanup deletion both run on this one thread, so a deletion queued by
   * finishInstall runs after the parse step that queued it.
   */
  private Handler workHandler;
  private InstallWork installWork;
  private Gson gson;
  private StringBuilder logBuilder = new StringBuilder();
  private InstallInfo installInfo;
  /**
   * A single mutable instance is updated and reposted for every message, so packageName and name
   * persist while message changes.
   */
  private InstallStatus status = new InstallStatus();
  // 0-100
  private AtomicInteger progress = new AtomicInteger(0);
  /**
   * Holds the thread from the latest startProgress; stopProgress interrupts only that one.
   */
  private Thread progressThread;
  //文件解压后的路径,xapk和split_apk文件专属
  private String extractDir;

  public XapkViewModel() {
  }

  /**
   * Must be called before startParse or finishInstall, because both use workHandler.
   */
  public void init(Context context) {
    this.context = context.getApplicationContext();
    gson = new Gson();
    installWork = new InstallWork(context);
    HandlerThread handlerThread = new HandlerThread("XapkViewModel",
        Process.THREAD_PRIORITY_BACKGROUND);
    handlerThread.start();

    workHandler = new Handler(handlerThread.getLooper());
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    if (workHandler != null) {
      // The screen's own finishInstall in onDestroy comes after this, so the files go here.
      finishInstall();
      // quitSafely still runs messages that are already due, so the deletion finishInstall just
      // posted executes before the looper stops.
      workHandler.getLooper().quitSafely();
    }
  }


  public void setInstallInfo(InstallInfo installInfo) {
    this.installInfo = installInfo;
  }

  public LiveData<InstallStatus> getStatusLiveData() {
    return statusLiveData;
  }

  public LiveData<Integer> getProgressLiveData() {
    return progressLiveData;
  }

  /**
   * Does nothing if setInstallInfo was never called. Repeated calls queue one after another on the
   * work thread.
   */
  public void startParse(){
    if(installInfo == null){
      return;
    }
    workHandler.post(new Runnable() {
      @Override
      public void run() {
        parseXapk(installInfo);
      }
    });

  }

  private void parseXapk(InstallInfo installInfo) {
    Log.d(
        LOG_TAG,
        String.format(
            LOG_PRE + "parseXapk:thread(%s) installInfo(%s)",
            Thread.currentThread().getName(),
            installInfo));
    // The directory that is searched for the manifests. For a scheme other than file or content it
    // stays null, and the checked paths become "null/manifest.json" and
    // "null/AndroidManifest.xml".
    String readPath = null;
    Uri uri = installInfo.getUri();
    String scheme = uri.getScheme();
    if (SCHEME_FILE.equals(scheme)) {
      //传递了文件路径，可以直接读取到
      String path = installInfo.getPath();
      readPath = path;
      File f = null;
      if (!TextUtils.isEmpty(path)) {
        f = new File(path);
      }
      postMessage(context.getString(R.string.xapk_msg_path) + path);
      // When the path is a directory it is read as is: nothing is unzipped and extractDir stays
      // unset, so finishInstall will not delete it.
      boolean isDir = f != null && f.isDirectory();
      if (!isDir) {
        if (f != null && f.exists()) {
          // The target is a sibling folder named after the archive; for example
          // "/sdcard/Download/game.xapk" unzips to "/sdcard/Download/game/". ".xapk" is stripped
          // before ".apk" because the other order would turn "game.xapk" into "game.x".
          String name = f.getName();
          //完整路径
          String targetFileDirPath =
              f.getParent()
                  + File.separator
                  + name.replace(XAPK_FILE_TYPE, "").replace(APK_FILE_TYPE, "")
                  + File.separator;
          // Recorded so that finishInstall deletes this folder, and only folders this class
          // created.
          extractDir = targetFileDirPath;
          File targetFileDir = new File(targetFileDirPath);
          targetFileDir.mkdirs();
          postMessageRes(R.string.xapk_msg_unzip);
          startProgress(f.length());
          try {
            ZipUtils.unzip(f.getAbsolutePath(), targetFileDirPath);
          } catch (IOException e) {
            e.printStackTrace();
            String errorMsg = e.toString();
            // No-space failures are found by lowercasing the exception text, for example "No space
            // left on device", so they get their own message.
            if (errorMsg != null && errorMsg.toLowerCase().contains("no space")) {
              postMessage(context.getString(R.string.xapk_msg_unzip_fail_no_space));
            } else {
              postMessage(context.getString(R.string.xapk_msg_unzip_fail) + errorMsg);
            }
            // The partial extraction is deleted and the parse stops here.
            finishInstall();
            Log.e(LOG_TAG, LOG_PRE + "parseXapk:" + e.toString());
            return;
          }
          readPath = targetFileDirPath;
        } else {
          // An empty or missing path returns without finishInstall; at this point nothing has been
          // extracted and no progress thread has started.
          postMessageRes(R.string.xapk_msg_file_not_exist);
          return;
        }
      }
    } else if (SCHEME_CONTENT.equals(scheme)) {
      //content://
      String fileName = installInfo.getFileName();
      if (TextUtils.isEmpty(fileName)) {
        // "temp" is used only to name the extraction folder; the temporary copy below still uses
        // getFileName as is.
        fileName = "temp";
      }
      startProgress(installInfo.getFileSize());
      //先从content uri解压缩,失败后再从传递的路径解压缩
      String targetFileDirPath;
      // A directory path supplied with the content uri is read directly and, like the file case,
      // is not set as extractDir.
      if (!TextUtils.isEmpty(installInfo.getPath()) && new File(installInfo.getPath())
          .isDirectory()) {
        targetFileDirPath = installInfo.getPath();
      } else {
        targetFileDirPath =
            context.getExternalCacheDir().getAbsolutePath()
                + File.separator
                + fileName.replace(XAPK_FILE_TYPE, "").replace(APK_FILE_TYPE, "");
        extractDir = targetFileDirPath;
        File targetFileDir = new File(targetFileDirPath);
        targetFileDir.mkdirs();
        postMessageRes(R.string.xapk_msg_unzip);
        try {
          // First attempt: stream the zip straight from the content uri, with no local copy.
          FileUtils.unzipStream(context.getContentResolver().openInputStream(installInfo.getUri()),
              targetFileDirPath);
        } catch (Exception e) {
          // Second attempt: copy the whole stream to a file in the external cache, then unzip that
          // file. The finally block deletes the copy whatever the outcome, including after the
          // third attempt.
          e.printStackTrace();
          //直接读取失败等，先拷贝到本地再读取
          File tempFile =
              new File(
                  context.getExternalCacheDir().getAbsolutePath()
                      + File.separator
                      + installInfo.getFileName());
          try {
            org.apache.commons.io.FileUtils.copyInputStreamToFile(context.getContentResolver().openInputStream(installInfo.getUri()),
                tempFile);
            ZipUtils.unzip(tempFile.getAbsolutePath(), targetFileDirPath);
          } catch (Exception ex) {
            ex.printStackTrace();
            //再读取原有路径
            try {
              // Third attempt: unzip from the original file path, if one was supplied and exists.
              String path = installInfo.getPath();
              Log.e(LOG_TAG,
                  LOG_PRE + "parseXapk: xapkPath = " + path + ", exists = " + (
                      TextUtils.isEmpty(path) ? "null" : new File(path).exists())
              );
              if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                ZipUtils.unzip(new File(path).getAbsolutePath(), targetFileDirPath);
              } else {
                // Reached only when the first two attempts failed and no usable path exists, so
                // the second attempt's exception text is reported.
                String errorMsg = ex.toString();
                if (errorMsg != null && errorMsg.toLowerCase().contains("no space")) {
                  postMessage(context.getString(R.string.xapk_msg_unzip_fail_no_space));
                } else {
                  postMessage(context.getString(R.string.xapk_msg_unzip_fail) + errorMsg);
                }
                finishInstall();
                Log.e(LOG_TAG, LOG_PRE + "parseXapk: not exist " + path);
                return;
              }
            } catch (Exception e2) {
              e2.printStackTrace();
              String errorMsg = e2.toString();
              if (errorMsg != null && errorMsg.toLowerCase().contains("no space")) {
                postMessage(context.getString(R.string.xapk_msg_unzip_fail_no_space));
              } else {
                postMessage(context.getString(R.string.xapk_msg_unzip_fail) + errorMsg);
              }
              finishInstall();
              Log.e(LOG_TAG, LOG_PRE + "parseXapk:" + e2.toString());
              return;
            }
          }finally {
            tempFile.delete();
          }
        }
      }
      // From here the content case reads the extraction folder (or the supplied directory), just
      // as the file case does.
      readPath = targetFileDirPath;
    }

    postMessageRes(R.string.xapk_msg_read_list);
    //manifest.json存在，表明是xapk文件
    String manifestPath = readPath + File.separator + APK_PATH_MANIFEST;
    //AndroidManifest.xml存在，表明解压出来的是apk
    String androidPath = readPath + File.separator + APK_PATH_ANDROID;
    File manifestF = new File(manifestPath);
    File androidF = new File(androidPath);
    // When both files exist, manifest.json wins and the archive is treated as an xapk.
    if (manifestF.exists()) {
      parseXapkInfo(readPath, manifestF, context);
    } else if(androidF.exists()){
      try {
        // Debug builds only. It runs on ThreadPool.io, logs the manifest text and every extracted
        // file path, and does not affect installation.
        if(AppLogger.isDebug){
          String finalReadPath = readPath;
          ThreadPool.io(new Runnable() {
            @Override
            public void run() {
              try{
                String androidManifestFileStr = org.apache.commons.io.FileUtils.readFileToString(androidF, StandardCharsets.UTF_8);
                //print begin
                Log.d(LOG_TAG,"xapk,androidManifestFileStr:" + androidManifestFileStr);
                List<String> fileList = new ArrayList<>();
                collectFiles(fileList,new File(finalReadPath));
                StringBuilder fileNameList = new StringBuilder();
                if(!fileList.isEmpty()){
                  for(String s : fileList){
                    fileNameList.append(s)
                            .append("<-->");
                  }
                  Log.d(LOG_TAG,String.format("check file,begin path = 【%s】,result=【%s】",finalReadPath,fileNameList.toString()));
                }else{
                  Log.d(LOG_TAG,"check file is empty,begin path = " + finalReadPath);
                }
              }catch (Exception e){
                Log.d(LOG_TAG,"failed to read androidManifestFile,msg=" + e.getMessage());
                e.printStackTrace();
              }
              //print end
            }
          });
        }
        // The extracted folder only confirmed this is an apk. What gets installed is the archive
        // itself, which is copied to the cache first for content uris.
        String fileName = getApkPath(installInfo);
        renameAndInstall(fileName);
      } catch (IOException e) {
        e.printStackTrace();
        postMessageRes(R.string.xapk_install_fail);
        finishInstall();
      }
    } else {
      // Neither manifest file exists, so the archive is not installable.
      postMessageRes(R.string.xapk_msg_list_lost);
      //主体信息文件丢失
      finishInstall();
    }
    Log.d(
        LOG_TAG,
        String.format(
            LOG_PRE + "parseXapk:thread(%s) finish ",
            Thread.currentThread().getName()));
  }

  /**
   * Collects absolute paths of regular files, depth first. A null or missing start is skipped, and
   * so is a directory whose listFiles returns null.
   */
  private void collectFiles(List<String> fileList,File parent){
    if(parent == null || !parent.exists()){
      return;
    }
    if(parent.isFile()){
      fileList.add(parent.getAbsolutePath());
    }else{
      File[] sub = parent.listFiles();
      if(sub != null){
        for(File f : sub){
          collectFiles(fileList,f);
        }
      }
    }
  }

  /**
   * 停止 parseXapk中将该进度停止
   */
  public void stopProgress() {
    // Setting 100 is what ends the progress loop, because its catch clears the interrupt flag. The
    // interrupt only cuts the current sleep short.
    progress.set(100);
    if (progressThread != null) {
      progressThread.interrupt();
    }
  }

  /**
   * 根据文件体积大小推测解压进度
   */
  private void startProgress(long size) {
    // The progress counter is not reset here, so a later run continues from the current value.
    progressThread = createProgressThread(size);
    progressThread.start();
  }

  /**
   * 获取apk路径，content uri 则先拷贝到本地缓存目录
   */
  private String getApkPath(InstallInfo installInfo) throws IOException {
    Log.d(
        LOG_TAG,
        String.format(
            LOG_PRE + "getApkPath:thread(%s) installInfo(%s)",
            Thread.currentThread().getName(),
            installInfo));
    Uri uri = installInfo.getUri();
    String scheme = uri.getScheme();
    String fileName = null;
    if (SCHEME_FILE.equals(scheme)) {
      fileName = installInfo.getPath();
    } else if (SCHEME_CONTENT.equals(scheme)) {
      fileName =
          context.getExternalCacheDir().getAbsolutePath() + File.separator + installInfo.getFileName();
      File apkFile = new File(fileName);
      // Creates the empty target file and its parent folders before the copy. This is the
      // IOException the caller catches.
      org.apache.commons.io.FileUtils.touch(apkFile);
      try (ParcelFileDescriptor parcelFileDescriptor =
          context.getContentResolver().openFileDescriptor(installInfo.getUri(), "r")) {
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        org.apache.commons.io.FileUtils.copyInputStreamToFile(new FileInputStream(fileDescriptor), apkFile);
      } catch (Exception e) {
        //出现异常直接用路径
        e.printStackTrace();
        Log.e(LOG_TAG, LOG_PRE + "getApkPath content exception " + installInfo.getPath());
        apkFile.delete();
        fileName = installInfo.getPath();
      }
    }

    return fileName;
  }

  private Thread createProgressThread(long size) {
    // Assumes about 6 MiB extracted per second. For example, 60 MiB gives 10 s and time = ceil(0.1
    // × 1000) = 100 ms per percent, so about 9.9 s to reach 99. 600 KiB gives ceil(0.98) = 1 ms.
    double duration = size * 1.0 / (6 * 1024 * 1024);
    //每增加1%进度的间隔毫秒数
    long time = (long) Math.ceil((duration / 100.0) * 1000);
    // A size of 0, or a small negative unknown size, yields 0 ms, which is replaced by one step
    // per second.
    if (time == 0) {
      time = 1000;
    }
    long finalTime = time;
    return new Thread(new Runnable() {
      @Override
      public void run() {
        // The loop stops at 99, so this thread never shows 100; only stopProgress's value of 100
        // ends it earlier.
        while (!Thread.currentThread().isInterrupted() && progress.get() < 99) {
          // postValue may drop intermediate values if several arrive before the main thread runs;
          // observers still get the latest one.
          progressLiveData.postValue(progress.incrementAndGet());
          try {
            TimeUnit.MILLISECONDS.sleep(finalTime);
          } catch (InterruptedException e) {
            // This clears the interrupt flag, so an interrupt during sleep does not exit the loop
            // by itself.
            Thread.interrupted();
          }
        }
      }
    });
  }

  /**
   * 解压后的文件携带了.xapk后缀，需要去除后再安装
   */
  private void renameAndInstall(String fileName) {
    // An empty name returns silently, with no message and no finishInstall.
    if (TextUtils.isEmpty(fileName)) {
      return;
    }
    File from = new File(fileName);
    // For example "/x/game.xapk" becomes "/x/game.apk". A path that already ends in ".apk" maps to
    // itself, and the result of renameTo is not checked.
    File to = new File(fileName.replace(XAPK_FILE_TYPE, APK_FILE_TYPE));
    from.renameTo(to);
    PackageManager pm = context.getPackageManager();
    PackageInfo info = pm.getPackageArchiveInfo(to.getAbsolutePath(), 0);
    // Null means the renamed file could not be read as an apk, including when the rename failed.
    if (info == null) {
      postMessageRes(R.string.xapk_msg_parse_fail);
      finishInstall();
      return;
    }

    // The package name is stored before the installing message is posted, so observers see both
    // together.
    status.setPackageName(info.packageName);
    postMessageRes(R.string.xapk_msg_installing);
    //将app的icon预存一份
    Drawable drawable = info.applicationInfo.loadIcon(pm);
    // The icon is saved under FileUtils.getIconPath before the install is handed to the router.
    FileUtils.saveDrawableAsPng(drawable, FileUtils.getIconPath(context, info.packageName));
    installWork.installApk(info.packageName, to.getAbsolutePath(), installInfo);
  }

  /**
   * 读取manifest.json
   */
  private void parseXapkInfo(String finalPath, File manifestF, Context context) {
    String manifestString = null;
    try {
      manifestString = org.apache.commons.io.FileUtils.readFileToString(manifestF, StandardCharsets.UTF_8);
    } catch (IOException e) {
      e.printStackTrace();
      Log.e(LOG_TAG, LOG_PRE + "parseXapk:" + e.toString());
    }

    if(!TextUtils.isEmpty(manifestString)){
      if(AppLogger.isDebug){
        String finalManifestString = manifestString;
        ThreadPool.io(new Runnable() {
          @Override
          public void run() {
            try{
              //print begin
              Log.d(LOG_TAG,"xapk manifestString：" + finalManifestString);
              List<String> fileList = new ArrayList<>();
              collectFiles(fileList,new File(finalPath));
              StringBuilder fileNameList = new StringBuilder();
              if(!fileList.isEmpty()){
                for(String s : fileList){
                  fileNameList.append(s)
                          .append("<-->");
                }
                Log.d(LOG_TAG,String.format("check file,begin path = 【%s】,result=【%s】",finalPath,fileNameList.toString()));
              }else{
                Log.d(LOG_TAG,"check file is empty,begin path = " + finalPath);
              }
            }catch (Exception e){
              Log.d(LOG_TAG,"failed to read manifestString,msg=" + e.getMessage());
              e.printStackTrace();
            }
            //print end
          }
        });
      }
    }

    XapkInfo info = null;
    try {
      info = gson.fromJson(manifestString, XapkInfo.class);
    } catch (JsonParseException e) {
      e.printStackTrace();
      Log.e(LOG_TAG, LOG_PRE + "parseXapkInfo:" + e.toString());
    }
    if (info != null) {
      // The refusal message is posted inside isSdkVersionAllowed, so here the code only cleans up.
      boolean allowed = isSdkVersionAllowed(info);
      if (!allowed) {
        //tip 禁止安装，其提示在isSdkVersionAllowed中已经发出
        finishInstall();
        return;
      }
      status.setPackageName(info.getPackageName());
      String name = info.getName();
      if (!TextUtils.isEmpty(name)) {
        // Names longer than 8 characters are cut, for example "ABCDEFGHIJK" becomes "ABCDEFGH...".
        if (name.length() > 8) {
          name = name.substring(0, 8) + "...";
        }
        status.setName(name);
      }
      List<ExpansionsBean> obb = info.getExpansions();
      // OBB files are copied and announced before any apk is handed to the installer.
      if (obb != null && obb.size() != 0) {
        postMessageRes(R.string.xapk_msg_handle_obb);
        //处理obb先行
        handleObb(finalPath, obb, context);
      }
      //将app的icon预存一份
      handleIcon(info.getPackageName(), finalPath, info.getIcon());
      List<SplitApksBean> apks = info.getSplitApks();
      if (apks != null) {
        // Exactly one entry goes to handleApk. Zero or several go to handleSplitApk, which with an
        // empty list still installs the whole directory.
        if (apks.size() == 1) {
          postMessageRes(R.string.xapk_msg_handle_apk);
          handleApk(info.getPackageName(), finalPath, apks.get(0));
        } else {
          postMessageRes(R.string.xapk_msg_handle_split_apk);
          handleSplitApk(info.getPackageName(), finalPath, apks);
        }
        postMessageRes(R.string.xapk_msg_installing);
      } else {
        postMessageRes(R.string.xapk_msg_apk_info_lost);
        finishInstall();
      }
    } else {
      postMessageRes(R.string.xapk_msg_list_parse_fail);
      //数据解析出错
      finishInstall();
    }
  }

  /**
   * An empty minSdkVersion is allowed, and so is an unparseable one, because apkSdkVersion stays
   * 0. For example "26" on an SDK 24 device posts a message naming both versions and returns
   * false.
   */
  private boolean isSdkVersionAllowed(XapkInfo info) {
    if (TextUtils.isEmpty(info.getMinSdkVersion())) {
      return true;
    }
    int apkSdkVersion = 0;
    try {
      apkSdkVersion = Integer.parseInt(info.getMinSdkVersion());
    } catch (NumberFormatException e) {
      e.printStackTrace();
      Log.e(LOG_TAG, LOG_PRE + "sdkVersionAllowed:" + e.toString());
    }
    if (apkSdkVersion > Build.VERSION.SDK_INT) {
      postMessage(
          String.format(context.getString(R.string.xapk_msg_tips1),
              AndroidVersionNames.getAndroidVersionName(apkSdkVersion),
              AndroidVersionNames.getAndroidVersionName(Build.VERSION.SDK_INT)
          )
      );
      return false;
    }
    return true;
  }

  /**
   * The icon path from the manifest is resolved against the extraction folder and rejected if it
   * leads outside it. A copy failure is only logged.
   */
  private void handleIcon(String packageName, String finalPath, String icon) {
    File from = new File(finalPath + File.separator + icon);
    if (!isInsideDir(finalPath, from)) {
      Log.e(LOG_TAG, LOG_PRE + "handleIcon: invalid icon path " + icon);
      return;
    }
    File to = new File(FileUtils.getIconPath(context, packageName));
    try {
      org.apache.commons.io.FileUtils.copyFile(from, to);
    } catch (IOException e) {
      e.printStackTrace();
      Log.e(LOG_TAG, LOG_PRE + "handleIcon:" + e.toString());
    }
  }

  /**
   * 安装分包
   */
  private void handleSplitApk(String packageName, String finalPath, List<SplitApksBean> apks) {
    Log.d(
        LOG_TAG,
        String.format(
            LOG_PRE + "handleSplitApk:thread(%s)", Thread.currentThread().getName()));
    for (SplitApksBean item : apks) {
      renameSplitApks(finalPath, item);
      //分包需要多次安装，因此直接按目录安装

    }
    installWork.installDir(packageName, finalPath, installInfo);
    //发送广播
    Intent intent = new Intent("action.xapk.result.split.apks");
    intent.setPackage(context.getPackageName());
    intent.putExtra("key_package_name", packageName);
    intent.putExtra("key_apk_path", finalPath);
    context.sendBroadcast(intent);
  }

  /**
   * Renames a split to its id plus ".apk". For example, id "config.xxhdpi" with file
   * "config.xxhdpi.apk" becomes "split_config.xxhdpi.apk". Id "base", in any case, stays
   * "base.apk". An id already starting with "split_", or a file not ending in ".apk", keeps its id
   * unchanged.
   */
  private void renameSplitApks(String finalPath, SplitApksBean item) {
    Log.d(
        LOG_TAG,
        String.format(
            LOG_PRE + "renameSplitApks:thread(%s) id(%s) file(%s)",
            Thread.currentThread().getName(),
            item.getId(),
            item.getFile()));
    File from = new File(finalPath + File.separator + item.getFile());
    String id = item.getId();
    if(!TextUtils.isEmpty(id) && !TextUtils.equals(id.toLowerCase(),"base")){
      String childFileName = item.getFile();
      if(!TextUtils.isEmpty(childFileName) && childFileName.toLowerCase().endsWith(".apk")){
        if(!id.toLowerCase().startsWith("split_")){
          id = "split_" + id;
        }
      }
    }
    File to = new File(finalPath + File.separator + id + APK_FILE_TYPE);
    // Both the source and the renamed target are checked, because an id or file containing "../"
    // could resolve outside finalPath.
    if (!isInsideDir(finalPath, from) || !isInsideDir(finalPath, to)) {
      Log.e(LOG_TAG, LOG_PRE + "renameSplitApks: invalid path " + item.getFile());
      return;
    }
    // The rename result is only logged; the directory install goes ahead either way.
    boolean checkRes = from.renameTo(to);
    Log.d(
        LOG_TAG,
        String.format(
            LOG_PRE + "renameSplitApks:thread(%s) result(%s)",
            Thread.currentThread().getName(),checkRes));
  }

  /**
   * 该组中只有一个apk
   */
  private void handleApk(String packageName, String finalPath, SplitApksBean item) {
    Log.d(
        LOG_TAG,
        String.format(
            LOG_PRE + "handleApk:thread(%s)", Thread.currentThread().getName()));
    if (item.getFile() == null) {
      postMessageRes(R.string.xapk_msg_apk_info_lost);
      return;
    } else {
      String targetPath = finalPath + File.separator + item.getFile();
      if (!isInsideDir(finalPath, new File(targetPath))) {
        postMessageRes(R.string.xapk_msg_apk_info_lost);
        return;
      }
      //直接安装
      installWork.installApk(packageName, targetPath, installInfo);
      //发送广播
      Intent intent = new Intent("action.xapk.result.apk");
      intent.setPackage(context.getPackageName());
      intent.putExtra("key_apk_path", targetPath);
      intent.putExtra("key_package_name", packageName);
      context.sendBroadcast(intent);
    }
  }

  /**
   * Each installPath is appended to the OBB prefix as is, with no separator added. Entries that
   * fail the path check or the copy are skipped. The broadcast still goes out with the
   * destinations that did copy, even if none did.
   */
  private void handleObb(String finalPath, List<ExpansionsBean> obb, Context context) {
    Log.d(LOG_TAG, String.format(LOG_PRE + "handleObb:thread(%s)", Thread.currentThread().getName()));
    String obbPath = ObbSavePositionControlHelper.getObbPathPrefix(context);
    //复制obb到安装路径，完成后发送广播
    ArrayList<String> obbs = new ArrayList<>();
    for (ExpansionsBean item : obb) {
      String obbFileInPackage = finalPath + File.separator + item.getFile();
      String obbFilePathInInstall = obbPath + item.getInstallPath();
      File from = new File(obbFileInPackage);
      File to = new File(obbFilePathInInstall);
      if (!isInsideDir(finalPath, from) || !isInsideDir(obbPath, to)) {
        Log.e(LOG_TAG, LOG_PRE + "handleObb: invalid path " + item.getFile() + ", " + item.getInstallPath());
        continue;
      }
      try {
        org.apache.commons.io.FileUtils.copyFile(from, to);
        obbs.add(obbFilePathInInstall);
      } catch (Exception e) {
        e.printStackTrace();
        Log.e(LOG_TAG, LOG_PRE + "handleObb:" + e.toString());
      }
    }
    //发送广播，安装obb
    sendObbBroadcast(obbs);
  }

  /**
   * Compares canonical paths, so "..", "." and symlinks are resolved first. For example, base
   * "/c/game" with target "/c/game/../other/i.png" resolves to "/c/other/i.png" and is rejected.
   * The added separator stops "/c/game2/x" from matching "/c/game" and also rejects the base
   * folder itself. An IOException counts as outside.
   */
  private boolean isInsideDir(String baseDir, File target) {
    try {
      String basePath = new File(baseDir).getCanonicalPath();
      if (!basePath.endsWith(File.separator)) {
        basePath = basePath + File.separator;
      }
      return target.getCanonicalPath().startsWith(basePath);
    } catch (IOException e) {
      Log.e(LOG_TAG, LOG_PRE + "isInsideDir:" + e.toString());
      return false;
    }
  }

  private void sendObbBroadcast(ArrayList<String> obbs) {
    Intent intent = new Intent("action.xapk.result.obb");
    intent.setPackage(context.getPackageName());
    intent.putStringArrayListExtra("key_obb_path", obbs);
    context.sendBroadcast(intent);
  }

  /**
   * Both post methods mutate the shared InstallStatus and repost it, so observers read whatever
   * fields it holds when the main thread delivers it.
   */
  private void postMessage(String message) {
    status.setMessage(message);
    statusLiveData.postValue(status);
  }

  private void postMessageRes(int resId) {
    status.setMessage(context.getString(resId));
    statusLiveData.postValue(status);
  }

  /**
   * Public, so it can be called from any thread. Progress stops at once on the caller's thread,
   * while deletion is queued on the work thread. A null or empty extractDir means nothing this
   * class created, so nothing is deleted. If deleteDirectory throws, FileUtils.deleteFile is tried
   * on the same path.
   */
  public void finishInstall() {
    stopProgress();
    workHandler.post(new Runnable() {
      @Override
      public void run() {
        if(!TextUtils.isEmpty(extractDir)){
          try {
            org.apache.commons.io.FileUtils.deleteDirectory(new File(extractDir));
          }catch (Throwable e){
            e.printStackTrace();
            FileUtils.deleteFile(extractDir);
            Log.e(LOG_TAG, LOG_PRE + "finishInstall run:" + e.toString());
          }
        }
      }
    });
  }

  /**
   * 打开xapk
   */
  public void openXapk(String packageName) {
    installWork.openXapk(packageName);
  }


  /**
   * 处理结果
   */
  static class InstallStatus {

    /**
     * Filled in as parsing proceeds. message is replaced on every post, while packageName and name
     * keep their last values.
     */
    private String packageName;
    private String message;

    /**
     * xapk名字
     */
    private String name;

    public String getPackageName() {
      return packageName;
    }

    public void setPackageName(String packageName) {
      this.packageName = packageName;
    }

    public String getMessage() {
      return message;
    }

    public void setMessage(String message) {
      this.message = message;
    }

    /**
     * Returns the name truncated in parseXapkInfo. It stays null on the plain-apk path, which
     * never sets it.
     */
    public String getName2() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }
  }
}
