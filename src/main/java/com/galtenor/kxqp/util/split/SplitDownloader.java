/*
 * Works out which split-APK parts of an app still have to be downloaded, then either queues them
 * or, when none are left, moves straight on to the obb check and install. `checkSplitDownload`
 * chooses the source: the server record looked up by package when `SplitApkHelper.fromServer` is
 * set and appId is 0, otherwise the yalp record looked up by appId. Each path builds DownBeans,
 * restores saved progress from `DownloadDatabase`, drops parts already on disk whose size and
 * checksum match, and then calls `notifySplitResult` before `downloadSplit`. `notifySplitResult`
 * writes progress, status and `yalpSplit` to the app repository through `refreshAppInfoSplit`, and
 * starts the install step when nothing is left. A missing record or a part-count mismatch sends a
 * failure broadcast instead.
 */
package com.galtenor.kxqp.util.split;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.db.AppDownLoadInfoDbUtil;
import com.galtenor.kxqp.gs.download.convert.SplitBeanConverter;
import com.galtenor.kxqp.gs.download.db.DownloadDbQuery;
import com.galtenor.kxqp.gs.download.info.ShaChecker;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.multi.database.DownloadDatabase;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.util.DiffHelper;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.DownBeanFactory;
import com.galtenor.kxqp.util.split.bean.SplitDownloadParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplitDownloader {
    private static final String TAG = SplitDownloader.class.getSimpleName();

    /**
     * Routing example: with `fromServer` true and appId 0 the server path is used, while appId 42
     * goes to yalp whatever the flag says.
     */
    public static void checkSplitDownload(Context context, SplitDownloadParams splitDownloadParams) {
        if (SplitApkHelper.fromServer && splitDownloadParams.appId == 0) {
            LogUtil2.d(TAG, "checkSplitDownLoad form server");
            checkSplitFromServer(context, splitDownloadParams);
        } else {
            LogUtil2.d(TAG, "checkSplitDownLoad form yalp");
            checkSplitFromYalp(context, splitDownloadParams);
        }
    }

    /**
     * 从yalp的拆分apk进行检查
     */
    private static void checkSplitFromYalp(Context context, SplitDownloadParams splitDownloadParams) {
        long time = splitDownloadParams.startTime;
        String pkg = splitDownloadParams.pkg;
        // When `keepFile` is true the on-disk check below is skipped, so every part stays queued
        // for download.
        boolean forceCheckFile = splitDownloadParams.keepFile;
        int appId = splitDownloadParams.appId;
        List<DownBean> downBeanList = new ArrayList<>();
        YAppInfo yAppInfo = DownloadDbQuery.getInstance().query(context, "appId", String.valueOf(appId));
        if (yAppInfo != null) {
            // The check proceeds only when the splits are not already marked ready. A ready record
            // or a missing record ends in `sendSplitFailBroadcast`.
            if (!yAppInfo.areSplitsReady()) {
                List<DownBean> downBeans = SplitBeanConverter.toDownBeans(yAppInfo, context);
                // If the converter produced a different number of beans than the record lists
                // splits, the failure broadcast is sent and nothing is downloaded.
                if (downBeans.size() == yAppInfo.splitInfoList.size()) {
                    for (DownBean downBean : downBeans) {
                        // Saved JSON state, keyed by the bean name, is restored onto the fresh
                        // bean so that earlier progress is carried over.
                        String info = DownloadDatabase.getInstance(context).query(downBean.name);
                        if (!StringUtils.isEmpty(info)) {
                            JsonUtil.restoreDownBean(info, downBean);
                        }
                        LogUtil2.d(TAG, "checkSplitDownLoad downBean: " + downBean);
                    }

                    if (downBeans.size() > 0 && !forceCheckFile) {
                        // `ListIterator.remove` lets finished parts be dropped while iterating,
                        // without a `ConcurrentModificationException`.
                        ListIterator<DownBean> iterator = downBeans.listIterator();
                        while (iterator.hasNext()) {
                            DownBean downBean = iterator.next();
                            String path = downBean.filePath;
                            File file = new File(path);
                            boolean exists = file.exists();
                            if (exists) {
                                long lengthFile = file.length();
                                long lengthDown = downBean.size;
                                // A part counts as done only if its file exists, its length equals
                                // the expected size, and `ShaChecker.isDownloadValid` passes. For
                                // example, 8 MB on disk against an expected 10 MB keeps the part
                                // queued.
                                if (lengthFile == lengthDown) {
                                    boolean downloadValid = ShaChecker.isDownloadValid(downBean);
                                    if (downloadValid) {
                                        LogUtil2.d(TAG, "checkSplitDownLoad yalp exist already downBean:" + downBean);
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }

                    // Keys run "split0", "split1" and so on in list order. `downloadSplit` reads
                    // them back by the same keys, so the order is kept.
                    Map<String, DownBean> downBeanMap = new HashMap<>();
                    for (int i = 0; i < downBeans.size(); i++) {
                        DownBean downBean = downBeans.get(i);
                        downBeanMap.put("split" + i, downBean);
                    }

                    // An empty list means every part is present, so `needDownload` is false and
                    // the install path runs. Otherwise the progress is reset to 0.
                    if (downBeans.size() <= 0) {
                        notifySplitResult(context, pkg, false, downBeans, appId);
                    } else {
                        notifySplitResult(context, pkg, true, downBeans, appId);
                    }

                    // Called in both cases. With an empty map it returns false at once and queues
                    // nothing.
                    downloadSplit(context, downBeanMap, pkg);
                    if (downBeans.size() == 0) {
                        LogUtil2.d(TAG, "checkSplitDownLoad split is null pkg:" + pkg);
                    }
                } else {
                    LogUtil2.d(TAG, "checkSplitDownLoad split size not equals pkg:" + pkg);
                    sendSplitFailBroadcast(context, pkg);
                }
            } else {
                sendSplitFailBroadcast(context, pkg);
            }
        } else {
            sendSplitFailBroadcast(context, pkg);
        }
    }

    /**
     * 从我们自己服务器的拆分apk进行检查
     */
    private static void checkSplitFromServer(Context context, SplitDownloadParams splitDownloadParams) {
        long time = splitDownloadParams.startTime;
        String pkg = splitDownloadParams.pkg;
        boolean forceCheckFile = splitDownloadParams.keepFile;
        int appId = splitDownloadParams.appId;
        // The base APK path is used both to build the beans and, later, as the install path.
        String filePath = splitDownloadParams.apkPath;
        AppDownLoadInfoBean appDownLoadInfoBean = AppDownLoadInfoDbUtil.getInstance().queryItem(context, pkg);
        if (appDownLoadInfoBean != null) {
            if (!appDownLoadInfoBean.splitInfoIsEmpty()) {
                List<DownBean> downBeans = DownBeanFactory.createDownBeans(appDownLoadInfoBean, context, filePath);
                // Same guard as in the yalp path: the number of built beans must equal the number
                // of splits stored in the record.
                if (downBeans.size() == appDownLoadInfoBean.mSplits.size()) {  //检测一下与缓存里的个数一致
                    for (DownBean downBean : downBeans) {
                        String info = DownloadDatabase.getInstance(context).query(downBean.name);
                        if (!StringUtils.isEmpty(info)) {
                            JsonUtil.restoreDownBean(info, downBean);
                        }
                        LogUtil2.d(TAG, "checkSplitDownLoadFromMyserver downBean: " + downBean);
                    }

                    if (downBeans.size() > 0 && !forceCheckFile) { //首次是false,可以检测文件是否已经下载
                        ListIterator<DownBean> iterator = downBeans.listIterator();
                        while (iterator.hasNext()) {
                            DownBean downBean = iterator.next();
                            // Parts that `DiffHelper` reports as needing a repatch skip the
                            // on-disk check and stay queued.
                            boolean needsRepatch = DiffHelper.checkPatchedFile(downBean);
                            if (needsRepatch) { //增量包不检测
                                continue;
                            }
                            String path = downBean.filePath;
                            File file = new File(path);
                            boolean exists = file.exists();
                            if (exists) {
                                long lengthFile = file.length();
                                long lengthDown = downBean.size;
                                if (lengthFile == lengthDown) {
                                    // On this route the file's md5 is compared with the bean's
                                    // md5, instead of the SHA check used on the yalp route.
                                    String md5 = FileUtil.getFileMd5(path);
                                    boolean equals = TextUtils.equals(md5, downBean.md5);
                                    if (equals) {
                                        LogUtil2.d(TAG, "checkSplitDownLoadFromMyserver exist already downBean:" + downBean);
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }

                    Map<String, DownBean> downBeanMap = new HashMap<>();
                    for (int i = 0; i < downBeans.size(); i++) {
                        DownBean downBean = downBeans.get(i);
                        downBeanMap.put("split" + i, downBean);
                    }

                    if (downBeans.size() <= 0) {
                        // Passing `filePath` selects the String overload, which installs through
                        // `SplitApkHelper.installSplitApk`.
                        notifySplitResult(context, pkg, false, downBeans, filePath);
                    } else {
                        notifySplitResult(context, pkg, true, downBeans, filePath);
                    }

                    downloadSplit(context, downBeanMap, pkg);
                    if (downBeans.size() == 0) {
                        LogUtil2.d(TAG, "checkSplitDownLoadFromMyserver split is null pkg:" + pkg);
                    }
                } else {
                    LogUtil2.d(TAG, "checkSplitDownLoadFromMyserver split size not equals pkg:" + pkg);
                    sendSplitFailBroadcast(context, pkg);
                }
            } else {
                LogUtil2.d(TAG, "checkSplitDownLoadFromMyserver split size is 0 ");
                sendSplitFailBroadcast(context, pkg);
            }
        } else {
            LogUtil2.d(TAG, "checkSplitDownLoadFromMyserver appDownLoadInfoBean is null");
            sendSplitFailBroadcast(context, pkg);
        }
    }


    /**
     * Overload for the yalp route: when nothing is left to download, it queries the YAppInfo by
     * appId again and starts the obb check.
     */
    private static void notifySplitResult(Context context, String pkg, boolean needDownload, List<DownBean> downBeans, int appId) {
        // `VersionManager` gets the context before anything else runs here.
        VersionManager.getInstance().setContext(context);
        GaltenorAppInfo appInfo = GSUtil.getAppInfo(pkg, context);
        if (appInfo != null) {
            if (!needDownload) {
                LogUtil2.e(TAG, "split is downloaded ");
                // Progress is set to 100 because every part is already on disk. If the YAppInfo
                // query returns null, nothing further happens.
                refreshAppInfoSplit(context, 100, downBeans, appInfo);
                YAppInfo yAppInfo = DownloadDbQuery.getInstance().query(context, "appId", appId + "");
                if (yAppInfo != null) {
                    LogUtil2.e(TAG, "split yalp is downloaded >> send check obb");
                    SplitApkHelper.startObbCheck(context, yAppInfo);
                }
            } else {
                refreshAppInfoSplit(context, 0, downBeans, appInfo);
                Intent intent = new Intent();
                // Unlike the state broadcasts, this refresh goes through `Context.sendBroadcast`,
                // not `LocalBroadcastManager`.
                intent.setAction(context.getPackageName() + VersionManager.ACTION_REFRESH_SUFFIX);
                context.sendBroadcast(intent);
            }
        } else {
            LogUtil2.e(TAG, "refreshByObb: appInfo is null ");
        }
    }


    /**
     * Overload for the server route. Before installing, it points the base part's `filePath` at
     * the given path, and that path is also what `installSplitApk` installs from.
     */
    private static void notifySplitResult(Context context, String pkg, boolean needDownload, List<DownBean> downBeans, String path) {
        VersionManager.getInstance().setContext(context);
        GaltenorAppInfo appInfo = GSUtil.getAppInfo(pkg, context);
        if (appInfo != null) {
            if (!needDownload) {
                LogUtil2.e(TAG, "split is downloaded ");
                refreshAppInfoSplit(context, 100, downBeans, appInfo);
                AppDownLoadInfoBean appDownLoadInfoBean = AppDownLoadInfoDbUtil.getInstance().queryItem(context, pkg);
                if (appDownLoadInfoBean != null) {
                    LogUtil2.e(TAG, "split is downloaded >> send check obb");
                    appDownLoadInfoBean.mBase.filePath = path;
                    SplitApkHelper.installSplitApk(context, appDownLoadInfoBean, path);
                }
            } else {
                refreshAppInfoSplit(context, 0, downBeans, appInfo);
                Intent intent = new Intent();
                intent.setAction(context.getPackageName() + VersionManager.ACTION_REFRESH_SUFFIX);
                context.sendBroadcast(intent);
            }
        } else {
            LogUtil2.e(TAG, "refreshByObb: appInfo is null ");
        }
    }


    /**
     * 拆包进度条
     */
    private static void refreshAppInfoSplit(Context context, int progress, List<DownBean> downBeans, GaltenorAppInfo appInfo) {
        // Whatever `yalpSplit` held, the result depends only on whether parts remain. A non-empty
        // list gives status 2 and "has", and an empty list gives status 1 and "not_has". For
        // example, 3 pending parts give status 2 and "has". The split between an empty and a
        // non-empty tag changes only the log line.
        if (appInfo != null) {
            appInfo.setDownloadProgress(progress);
            String yalpSplitTag = appInfo.yalpSplit;
            if (downBeans.size() > 0 && !StringUtils.isEmpty(yalpSplitTag)) {
                LogUtil2.d(TAG, "refreshGaltenorAppInfoSplit 0: ");
                appInfo.setDownloadStatus(2);
                appInfo.yalpSplit = "has";
            } else if (downBeans.size() > 0 && StringUtils.isEmpty(yalpSplitTag)) {
                LogUtil2.d(TAG, "refreshGaltenorAppInfoSplit 1: ");
                Map map = new HashMap<>();
                appInfo.yalpSplit = "has";
                map.put("yalpSplit", "has");
                appInfo.setDownloadStatus(2);
            } else if (downBeans.size() == 0 && !StringUtils.isEmpty(yalpSplitTag)) {
                LogUtil2.d(TAG, "refreshGaltenorAppInfoSplit 2: ");
                appInfo.setDownloadStatus(1);
                appInfo.yalpSplit = "not_has";
            } else if (downBeans.size() == 0 && StringUtils.isEmpty(yalpSplitTag)) {
                LogUtil2.d(TAG, "refreshGaltenorAppInfoSplit 3: ");
                Map map = new HashMap<>();
                appInfo.yalpSplit = "not_has";
                map.put("yalpSplit", "not_has");
                appInfo.setDownloadStatus(1);
            }

            JSONObject obj = new JSONObject();
            try {
                LogUtil2.d(TAG, "refreshGaltenorAppInfoSplit 4: ");
                obj.put("dproress", progress);
                obj.put("dstatus", appInfo.getDownloadStatus());
                obj.put("yalpSplit", appInfo.yalpSplit);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtil2.d(TAG, "refreshGaltenorAppInfoSplit 5: ");
            // Inside one transaction the latest row is reloaded by package name, and only
            // progress, status and `yalpSplit` are copied onto it. Other columns changed elsewhere
            // are therefore kept rather than overwritten from this in-memory copy.
            AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    GaltenorAppInfo latestInfo = AppRepository.getInstance(context).getAppByPackage(appInfo.getAppPackageName());
                    latestInfo.downloadProress = appInfo.downloadProress;
                    latestInfo.downloadStatus = appInfo.downloadStatus;
                    latestInfo.yalpSplit = appInfo.yalpSplit;
                    AppRepository.getInstance(context).updateApp(latestInfo);
                }
            });
            LogUtil2.d(TAG, "refreshGaltenorAppInfo appInfo: " + appInfo + "\t"
                    + InitialData.getInstance(context).findAppInfo(-1, 0, appInfo.getAppPackageName()));
        }
    }


    /**
     * Uses the same action and bundle layout as `SplitApkHelper.notifyStateChange`, with fixed
     * values: index 0, state 16, errorCount 5 and type 7.
     */
    private static void sendSplitFailBroadcast(Context context, String pkg) {
        LogUtil2.d(TAG, "exceptionSplitToSendBroadcastFail enter: ");
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".download.notify.state");

        Bundle bundle = new Bundle();
        bundle.putInt("index", 0);
        bundle.putInt("state", 16);
        bundle.putInt("errorCount", 5);
        bundle.putString("pkg", pkg);
        bundle.putInt("type", 7);
        intent.putExtra("bundle", bundle);
        LogUtil2.d(TAG, "exceptionSplitToSendBroadcastFail bundle: " + bundle);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns true only when at least one bean is handed to `DownManager.checkDownloads`. It
     * returns false for an empty map, for no beans found, or after any caught exception.
     */
    private static boolean downloadSplit(Context context, Map<String, DownBean> downBeanMap, String pkg) {
        if (downBeanMap.size() <= 0) {
            return false;
        }

        try {
            List<DownBean> downloadList = new ArrayList<>();
            // Reads the keys "split0" to "split(size-1)". Because the callers fill contiguous
            // keys, this collects every bean in the original order.
            for (int i = 0; i < downBeanMap.size(); i++) {
                DownBean temp = downBeanMap.get("split" + i);
                if (temp != null) {
                    downloadList.add(temp);
                }
            }
            Log.e(TAG, "split size:" + downloadList.size());

            for (DownBean downBean : downloadList) {
                LogUtil2.d(TAG, "downloadSplit downBean: " + downBean);
            }

            if (downloadList.size() > 0) {
                Log.e(TAG, "CHECK_DOWNLOAD downloadSplit downLoadList17");
                DownManager.getInstance(context).checkDownloads(downloadList);
                // The "XAPK" download-begin report follows the queueing and is sent only when the
                // repository has the package.
                GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
                if (appInfo != null) {
                    BiUploadHelper.getInstance().reportAppDownloadBegin(appInfo, "XAPK");
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
