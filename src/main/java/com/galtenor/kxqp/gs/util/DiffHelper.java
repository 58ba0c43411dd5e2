/*
 * Supports patch-based (diff) updates of an installed app's base and split APKs. addParamsForDiff
 * first attaches the md5 of each installed split file to that package's request entry.
 * parseDiffColumn and putDiffColumn then move the reply's diff info between JSON and child beans.
 * The tryCreate methods turn that info into a DiffDownBean with three paths: installed old file,
 * diff target and patched output. After the download, applyDiffPatch verifies md5s, patches and
 * repoints the bean, while the shared key and file-name builders let the removal helpers find the
 * same tasks, records and files.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.FileUtil;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.gs.bean.ApkDiffInfo;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoChildBean;
import com.galtenor.kxqp.gs.multi.database.DownloadDatabase;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DiffDownBean;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.GsonHolder;
import com.galtenor.kxqp.util.split.SplitApkHelper;
import com.fred.patcher.PatcherInstall;
import com.google.gson.JsonSyntaxException;
import com.zero.support.core.AppContext;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for diff (patch) downloads of split and base APKs: download keys, target paths and file
 * names, diff entries found by matching installed files against the server's old md5, and patch
 * application. Most steps do nothing unless AbTestConfig.isApkDiffEnabled() is true.
 */
public class DiffHelper {

    private static final String TAG = "Diff";

    /**
     * split下载任务的key
     */
    public static String buildSplitKey(AppDownLoadInfoChildBean splitBeanServer) {
        // Fields are joined with colons in a fixed order, e.g. name "config.arm64_v8a",
        // versionCode "12", pkg "a.b" give "config.arm64_v8a:12:a.b:split"; removeSplitDownload
        // and deleteSplitRecords rebuild it from the bean, so the order must stay stable.
        return splitBeanServer.name + ":" + splitBeanServer.versionCode + ":" + splitBeanServer.pkg
                + ":split";
    }

    /**
     * split的diff下载任务的key
     */
    public static String buildDiffKey(AppDownLoadInfoChildBean splitBeanServer) {
        // tryCreateSplitDiffDownBean names its bean with this key, so a split's full and diff
        // tasks never share a key.
        return buildSplitKey(splitBeanServer) + ".diff";
    }

    public static String buildPatchedPath(AppDownLoadInfoChildBean splitBeanServer, String filePath) {
        // The version code goes through NumberUtil.parseInt, as it does for the
        // entry's versionCode, so path and entry agree.
        return PathUtil.getSplitPathByServer(AppContext.getApplication(), splitBeanServer.pkg,
                splitBeanServer.name, NumberUtil.parseInt(splitBeanServer.versionCode), filePath);
    }

    public static String buildDiffPath(AppDownLoadInfoChildBean splitBeanServer, String filePath) {
        // The diff file sits beside the patched output under the same name plus ".diff", so the
        // patch step never writes over its own input.
        return buildPatchedPath(splitBeanServer, filePath) + ".diff";
    }

    public static boolean isDiffSupported() {
        // Constant true, so this check in addParamsForDiff never stops it early.
        return true;
    }

    /**
     * 非空且没有split_前缀时补上前缀
     */
    public static String buildSplitFileName(String splitName) {
        // The prefix test ignores case: "config.xx" becomes "split_config.xx.apk", while
        // "split_abc" and "SPLIT_abc" only gain ".apk". deleteSplitFiles looks these names up in
        // its map, so they must match the stored file names.
        if (!StringUtils.isEmpty(splitName) && !splitName.toLowerCase().startsWith("split_")) {
            return "split_" + splitName + ".apk";
        } else {
            return splitName + ".apk";
        }
    }

    public static String buildDiffFileName(String splitName) {
        return buildSplitFileName(splitName) + ".diff";
    }

    /**
     * 在已安装的split文件中查找与diff旧文件md5一致的apk，生成split的diff下载实体
     * @param splitBeanLocal 本地应用的下载信息
     * @param splitBeanServer 接口返回的包含diff信息的split
     * @param filePath 用来拼接合成后文件及diff文件的路径
     * @return 找到可用的旧apk时返回diff下载实体，否则返回空
     */
    public static DiffDownBean tryCreateSplitDiffDownBean(Context context, AppDownLoadInfoBean splitBeanLocal, AppDownLoadInfoChildBean splitBeanServer, String filePath) {
        // Without a diff url, a positive diff length and a local package name, or without an
        // installed path, null is returned before any file is read.
        if (splitBeanServer.diff != null && !StringUtils.isEmpty(splitBeanServer.diff.getUrl())
                && splitBeanServer.diff.getLength() > 0
                && !TextUtils.isEmpty(splitBeanLocal.pkg)) {
            GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(splitBeanLocal.pkg);
            if (appInfo != null && !StringUtils.isEmpty(appInfo.getPath())) {
                String apkPath = appInfo.getPath();
                Log.e(TAG, "tryCreateDiffDownBean apkPath: " + apkPath);
                Log.e(TAG, "tryCreateDiffDownBean filePath: " + filePath);
                Log.e(TAG, "tryCreateDiffDownBean basePath: " + splitBeanLocal.path);
                DiffDownBean result = null;
                File apkRoot = new File(apkPath);
                if (apkRoot.exists() && apkRoot.isDirectory()) {
                    File[] files = apkRoot.listFiles();
                    for (File file : files) {
                        if (file.exists() && file.isFile() && !file.isHidden()) {
                            String fileName = file.getName();
                            Log.e(TAG, "tryCreateDiffDownBean fileName: " + fileName);
                            String splitName = fileName;
                            // The name is cut from the last "config." up to the last ".apk", e.g.
                            // "split_config.arm64_v8a.apk" gives "config.arm64_v8a"; other names
                            // such as "base.apk" stay whole and .flock or .dex files are skipped.
                            // The name only filters; matching is by md5.
                            int start = fileName.lastIndexOf("config.");
                            int end = fileName.lastIndexOf(".apk");
                            if (start >= 0 && end > 0 && end > start) {
                                splitName = fileName.substring(start, end);
                            } else if (fileName.toLowerCase().endsWith(".flock")
                                    || fileName.toLowerCase().endsWith(".dex")) {
                                splitName = null;
                            }
                            Log.e(TAG, "tryCreateDiffDownBean splitName: " + splitName);
                            if (StringUtils.isEmpty(splitName)) {
                                continue;
                            }
                            String path = file.getAbsolutePath();
                            String md5 = FileUtil.getMd5(path);
                            // The first file whose md5 equals the server's old md5 becomes the
                            // patch input and ends the search; with no match the loop ends and
                            // null is returned.
                            if (TextUtils.equals(md5, splitBeanServer.diff.getOldMd5())) {
                                result = new DiffDownBean();
                                result.appName = splitBeanLocal.appName;
                                result.packageName = splitBeanServer.pkg;
                                result.versionCode = NumberUtil.parseInt(splitBeanServer.versionCode);
                                result.type = 7;
                                result.size = splitBeanServer.diff.getLength();
                                result.md5 = splitBeanServer.diff.getMd5();
                                result.oldMd5 = splitBeanServer.diff.getOldMd5();
                                result.newMd5 = splitBeanServer.diff.getNewMd5();
                                result.downloadUrl = splitBeanServer.diff.getUrl();
                                result.oldFilePath = path;
                                result.patchedFilePath = buildPatchedPath(splitBeanServer, filePath);
                                result.filePath = buildDiffPath(splitBeanServer, filePath);
                                // Named with the diff key so removeSplitDownload and
                                // deleteSplitRecords reach this task; ensureSplitPath runs only
                                // after all paths are set.
                                result.name = buildDiffKey(splitBeanServer);
                                SplitDownHelper.ensureSplitPath(result);
                                result.split_name = splitBeanServer.name;
                                return result;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 创建diff文件的下载实体
     */
    public static DiffDownBean tryCreateDiffDownBean(Context context, DownBean downBean,
                                 AppDownLoadInfoChildBean splitBeanServer) {
        // downBean is dereferenced below without a check, so callers must pass one.
        if(splitBeanServer == null) return null;
        if (splitBeanServer.diff != null && !StringUtils.isEmpty(splitBeanServer.diff.getUrl())
                && splitBeanServer.diff.getLength() > 0
                && !TextUtils.isEmpty(downBean.packageName)) {
            GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(downBean.packageName);
            if (appInfo != null && !StringUtils.isEmpty(appInfo.getPath())) {
                String apkPath = appInfo.getPath();
                Log.e(TAG, "tryCreateDiffDownBean apkPath: " + apkPath);
                Log.e(TAG, "tryCreateDiffDownBean filePath: " + downBean.filePath);
                DiffDownBean result = null;
                File apkRoot = new File(apkPath);
                String baseApk = null;
                if (apkRoot.exists() && apkRoot.isDirectory()) {
                    File[] files = apkRoot.listFiles();
                    for (File file : files) {
                        if (file.exists() && file.isFile() && !file.isHidden()) {
                            String fileName = file.getName();
                            // Only a file named base.apk (any case) can be the patch input; unlike
                            // the split variant its md5 is not compared here, which is left to
                            // applyDiffPatch.
                            if (fileName.equalsIgnoreCase("base.apk")) {
                                baseApk = file.getAbsolutePath();
                                break;
                            }
                        }
                    }
                }
                if (TextUtils.isEmpty(baseApk)) {
                    return null;
                }
                result = new DiffDownBean();
                // copyFrom brings over the download's own fields first; the lines after overwrite
                // those that must describe the diff instead of the full APK.
                result.copyFrom(downBean);
                result.versionCode = NumberUtil.parseInt(splitBeanServer.versionCode);
                result.size = splitBeanServer.diff.getLength();
                result.md5 = splitBeanServer.diff.getMd5();
                result.oldMd5 = splitBeanServer.diff.getOldMd5();
                result.newMd5 = splitBeanServer.diff.getNewMd5();
                result.downloadUrl = splitBeanServer.diff.getUrl();
                result.oldFilePath = baseApk;
                // The patched output goes where the full APK would have been written, so steps
                // reading downBean.filePath find it once applyDiffPatch swaps it in.
                result.patchedFilePath = downBean.filePath;
                // When no target path came across, or it is the installed base.apk itself, the
                // package's default APK path becomes the base for the diff file name.
                if (TextUtils.isEmpty(result.filePath) || TextUtils.equals(result.filePath, baseApk)) {
                    result.filePath = PathUtil.getApkPath(context, downBean.packageName);
                }
                result.filePath = result.filePath + ".diff";
                // Path and name both gain ".diff", e.g. task "x" becomes "x.diff", keeping the
                // diff distinct from the full download.
                result.name = downBean.name + ".diff";
                return result;
            }
        }
        return null;
    }

    /**
     * diff合成
     */
    public static boolean applyDiffPatch(DownBean downBean) {
        Log.d("Diff", "MultiApkDiffHelper/patch called,downBean=" + downBean);
        // Plain DownBeans, and diff beans while the AB flag is off, pass through unchanged with
        // true.
        if (downBean instanceof DiffDownBean) {
            if (AbTestConfig.isApkDiffEnabled()) {
                DiffDownBean diffDownBean = (DiffDownBean) downBean;
                String path = diffDownBean.oldFilePath;
                String md5 = FileUtil.getMd5(path);
                // The old file is hashed again because it may have changed since the bean was
                // built; a mismatch ORs in error bit 2 (keeping other bits), sets state 16 and
                // sets needRemoveFile.
                if (!TextUtils.equals(md5, diffDownBean.oldMd5)) {
                    downBean.errorType |= 2;
                    downBean.downloadState = 16;
                    downBean.needRemoveFile = true;
                    return false;
                }
                String output = diffDownBean.patchedFilePath;
                // Arguments are diff file, old file, output; any non-zero result fails, the
                // partial output is deleted, and errorType and the diff file are left as they are.
                int result = PatcherInstall.applyPatch(downBean.filePath, path, output);
                if ( result != 0) {
                    File patched = new File(output);
                    if (patched.exists()) {
                        patched.delete();
                    }
                    downBean.downloadState = 16;
                    return false;
                }

                md5 = FileUtil.getMd5(output);
                // A wrong output hash sets the same error bit and state as a bad input but leaves
                // both the output and the diff on disk.
                if (!TextUtils.equals(md5, diffDownBean.newMd5)) {
                    downBean.errorType |= 2;
                    downBean.downloadState = 16;
                    return false;
                }

                // Only after the output is verified is the diff deleted and filePath pointed at
                // the patched APK, so the bean now describes the full file.
                FileUtil.deleteFile(downBean.filePath);
                downBean.filePath = output;
            }
        }
        return true;
    }

    public static void parseDiffColumn(AppDownLoadInfoChildBean child, JSONObject app) {
        if (AbTestConfig.isApkDiffEnabled()) {
            // optString gives an empty string for an absent key, so a missing column leaves
            // child.diff untouched; malformed JSON is logged and likewise leaves it as it was.
            String diffStr = app.optString("diff");
            if (!StringUtils.isEmpty(diffStr)) {
                try {
                    child.diff = GsonHolder.getGson().fromJson(diffStr, ApkDiffInfo.class);
                } catch (JsonSyntaxException e) {
                    Log.e("Diff", "parseDiffColumn error: " + diffStr);
                }
            }
        }
    }

    public static void putDiffColumn(AppDownLoadInfoChildBean child, JSONObject app) throws JSONException {
        if (child.diff != null) {
            if (AbTestConfig.isApkDiffEnabled()) {
                // Stored as a JSON string rather than a nested object, the form parseDiffColumn
                // reads back.
                app.put("diff", GsonHolder.getGson().toJson(child.diff));
            }
        }
    }

    public static boolean hasDownloadUrl(AppDownLoadInfoChildBean child) {
        // A plain url always suffices; a diff url counts only while the AB flag is on; null gives
        // false.
        return (child != null && !StringUtils.isEmpty(child.url)) ||
                (AbTestConfig.isApkDiffEnabled() && child != null && child.diff != null && !StringUtils.isEmpty(child.diff.getUrl()));
    }

    /**
     * 检查diff合成后的文件：不存在、大小不符或md5与新文件一致时返回true
     */
    public static boolean checkPatchedFile(DownBean downBean) {
        if (downBean instanceof DiffDownBean) {
            if (AbTestConfig.isApkDiffEnabled()) {
                DiffDownBean diffDownBean = (DiffDownBean) downBean;
                String patchedPath = diffDownBean.patchedFilePath;
                if (!TextUtils.isEmpty(patchedPath)) {
                    File patchedFile = new File(patchedPath);
                    return !patchedFile.exists() || patchedFile.length() != downBean.size
                            || TextUtils.equals(FileUtil.getMd5(patchedPath), diffDownBean.newMd5);
                }
            }
        }

        return false;
    }

    public static void removeSplitDownload(DownManager downManager, AppDownLoadInfoChildBean child) {
        if (downManager != null && child != null) {
            // The full split task is removed regardless of the flag; the diff task only while it
            // is on.
            downManager.removeDownload(buildSplitKey(child));
            if (AbTestConfig.isApkDiffEnabled()) {
                downManager.removeDownload(buildDiffKey(child));
            }
        }
    }

    /**
     * 从fileMap中找到split及diff文件并删除
     */
    public static void deleteSplitFiles(Map<String, File> fileMap, AppDownLoadInfoChildBean child) {
        if (child == null) {
            return;
        }
        // A name absent from the map is skipped, and a failed delete is only logged.
        String apkPath = buildSplitFileName(child.name);
        File apk = fileMap.get(apkPath);
        if (apk != null) {
            boolean deleted = apk.delete();
            if (!deleted) {
                Log.e("Diff", "deleteFile: error - " + apk.getAbsolutePath());
            }
        }

        String diffPath = buildDiffFileName(child.name);
        File diffApk = fileMap.get(diffPath);
        if (diffApk != null) {
            boolean deleted = diffApk.delete();
            if (!deleted) {
                Log.e("Diff", "deleteFile: error - " + diffApk.getAbsolutePath());
            }
        }
    }

    /**
     * 将资源的下载记录从数据库删除
     * @param downloadDatabase 数据库
     * @param child 删除的资源实体
     */
    public static void deleteSplitRecords(DownloadDatabase downloadDatabase, AppDownLoadInfoChildBean child){
        if (child == null) {
            return;
        }
        // Same key pair as removeSplitDownload, so calling both clears live tasks and stored
        // records alike.
        downloadDatabase.delete(buildSplitKey(child));
        if (AbTestConfig.isApkDiffEnabled()) {
            downloadDatabase.delete(buildDiffKey(child));
        }
    }

    /**
     * params 参数添加字段 splitFileInfo
     */
    public static void addParamsForDiff(Context context, String pkg, JSONArray packageArray) {
        if (!AbTestConfig.isApkDiffEnabled()) return;
        Log.e(TAG, "addParamsForDiff pkg: " + pkg);
        // Beyond the flag, reporting needs SplitApkHelper.fromServer, a package name and an
        // installed directory; any gap returns with packageArray unchanged.
        if (!isDiffSupported() || !SplitApkHelper.fromServer || StringUtils.isEmpty(pkg)) {
            return;
        }
        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
        if (appInfo == null || StringUtils.isEmpty(appInfo.getPath())) {
            return;
        }
        String apkPath = appInfo.getPath();
        Log.e(TAG, "addParamsForDiff apkPath: " + apkPath);
        File apkRoot = new File(apkPath);
        if (!apkRoot.exists() || !apkRoot.isDirectory()) {
            return;
        }
        File[] files = apkRoot.listFiles();
        try {
            JSONArray splitFileInfo = new JSONArray();
            for (File file : files) {
                if (!file.exists() || !file.isFile() || file.isHidden()) {
                    continue;
                }
                String fileName = file.getName();
                Log.e(TAG, "addParamsForDiff fileName: " + fileName);
                String splitName = fileName;
                // Same naming rule as tryCreateSplitDiffDownBean, so the md5 values sent here
                // cover the same files that method later compares with the server's old md5.
                int start = fileName.lastIndexOf("config.");
                int end = fileName.lastIndexOf(".apk");
                if (start >= 0 && end > 0 && end > start) {
                    splitName = fileName.substring(start, end);
                } else if (fileName.toLowerCase().endsWith(".flock")
                        || fileName.toLowerCase().endsWith(".dex")) {
                    splitName = null;
                }
                Log.e(TAG, "addParamsForDiff splitName: " + splitName);
                if (StringUtils.isEmpty(splitName)) {
                    continue;
                }
                String path = file.getAbsolutePath();
                String md5 = FileUtil.getMd5(path);
                JSONObject splitFile = new JSONObject();
                splitFile.put("md5", md5);
                splitFile.put("splitName", splitName);
                splitFileInfo.put(splitFile);
            }
            // Attached only when non-empty and only to the first entry whose pkg matches; with no
            // match nothing is added. A JSONException mid-loop drops the whole array.
            if (splitFileInfo.length() > 0) {
                for (int i = 0; i < packageArray.length(); i++) {
                    JSONObject app = packageArray.optJSONObject(i);
                    if (app != null && TextUtils.equals(app.optString("pkg"), pkg)) {
                        app.put("splitFileInfo", splitFileInfo);
                        break;
                    }
                }
                Log.e(TAG, "addParamsForDiff: " + splitFileInfo);
            }
        } catch (JSONException e) {
            Log.e(TAG, "addParamsForDiff: " + e);
            e.printStackTrace();
        }
    }
}
