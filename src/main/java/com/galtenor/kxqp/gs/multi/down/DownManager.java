/*
 * Runs segmented, resumable HTTP downloads for game APKs, obb files, split and resource archives,
 * plugins and language files, then verifies each finished file and hands it to its install step.
 * Callers queue beans through checkDownloads or downLoad, which run on one worker HandlerThread.
 * startDownload then gives each unfinished byte range its own DownloadTask on a shared pool, and
 * each task writes its range into the file in place while advancing startPos[index]. Progress goes
 * from writeToLocal through notifyProgressChange and the throttling methods to local broadcasts,
 * DownService and the app database. State changes go through handleStateChange, which checks
 * hashes when a download completes, or on failure has MessageHandler schedule a delayed retry.
 * downloadBeanMap (keyed by bean name) and taskMap (keyed by name-index) are the shared registry
 * that the duplicate checks, pause, cancel and clear operations all consult.
 */
package com.galtenor.kxqp.gs.multi.down;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.os.HandlerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.ResourcesDownloadInfo;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.download.ThirdPartyInterceptor;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.data.KcpLibHelper;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.acl.ProxyPluginManager;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.bean.VersionBean;
import com.galtenor.kxqp.gs.db.AppDownLoadInfoDbUtil;
import com.galtenor.kxqp.gs.download.db.DownloadDbQuery;
import com.galtenor.kxqp.gs.download.delta.DeltaPatcher;
import com.galtenor.kxqp.gs.download.delta.GzipUtil;
import com.galtenor.kxqp.gs.download.info.ShaChecker;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.gamelanguage.LanguageExchangeManager;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.YkyTrackingHelper;
import com.galtenor.kxqp.gs.launch.function.PluginStateFunction;
import com.galtenor.kxqp.gs.multi.database.DownloadDatabase;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.multi.down.model.PatchDownBean;
import com.galtenor.kxqp.gs.resources.GameResources;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.ApkInstallUtil;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DiffHelper;
import com.galtenor.kxqp.gs.util.DownloadBeanUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.IoUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.LogcatHelper;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.util.NotificationHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.RealNameGuard;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import com.galtenor.kxqp.util.split.SplitApkHelper;
import com.fred.patcher.PatcherInstall;
import com.zero.support.core.app.ActivityHolder;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.adModule.IAdModule;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UTFDataFormatException;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton obtained through getInstance. The private constructor starts the
 * background HandlerThread whose looper runs both MessageHandler and the Runnables posted by
 * checkDownloads.
 */
public class DownManager extends Binder {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to an
     * instance that is only partly constructed.
     */
    private static volatile DownManager instance;
    /**
     * Wall-clock start, in ms, of the current plugin download window. writeToLocal sets it at the
     * first chunk while it is zero, and resets it when it lies in the future or more than two
     * hours back. checkDownloads and resumeDownload zero it to begin a new plugin batch.
     */
    private static long pluginStartTime;
    /**
     * Bytes of type-5 data counted across all segments in the current window. writeToLocal adds to
     * it under pluginLock, and onPluginDownloadCompleted prefers it over the summed bean sizes
     * when it is positive.
     */
    private static long pluginTotalSize;
    /**
     * Used as a set of the md5s of obb patches that installGame is currently merging (the value is
     * always 1). A second installGame call for the same md5 returns -1, and scheduleMockProgress
     * reads it to pick its generating progress value.
     */
    private static final HashMap<String, Integer> generatingMd5s = new HashMap<>(5);
    /**
     * Package name to the names of the beans whose obb merge is in progress. installObb reads it
     * so that a package's other obb can show the generating state while the merge runs.
     */
    private static final HashMap<String, Set<String>> generatingPackages = new HashMap<>(5);
    /**
     * Handler on the DownManagerWorker thread. Batches from checkDownloads, delayed redownloads
     * and the plugin log upload all run on it one after another.
     */
    private MessageHandler handler;
    private boolean handlePause = false;
    /**
     * Registered beans keyed by bean name. startDownload refuses a second bean object under a name
     * that is already registered. Pause, resume and state queries look beans up here, and only
     * clearDownloadRecord, cancelDownload and cancelAllTasks remove entries.
     */
    private Map<String, DownBean> downloadBeanMap = new ConcurrentHashMap<>();
    /**
     * Segment tasks keyed name + "-" + index. For example, a bean named g.obb with three segments
     * uses g.obb-0, g.obb-1 and g.obb-2. startDownload starts a new task only when the key is
     * absent or its task has already finished (cancelled is true).
     */
    private Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();
    /**
     * Completed fraction per plugin package. calculatePercent averages every entry into one plugin
     * percent, and updatePluginProgress clears the map once that average reaches 100.
     */
    private Map<String, Float> progressMap = new HashMap<>();
    private Map<String, Float> pkgProgressMap = new HashMap<>();
    /**
     * Last percent that was reported. throttleAppProgress keys it by package and
     * sendPluginProgress by bean name. An absent key means the next report is sent without any
     * throttling.
     */
    private Map<String, Integer> lastPercentMap = new ConcurrentHashMap<>();
    /**
     * Time of the last app progress report for each package, used by the ten-second fallback in
     * throttleAppProgress.
     */
    private Map<String, Long> lastReportTime = new ConcurrentHashMap<>();
    /**
     * Last aggregate plugin percent sent to DownService. Zero means nothing has been sent since
     * the previous batch reached 100.
     */
    private int lastProgress = 0;
    /**
     * Plugin beans by package, kept after they finish so capturePluginDownload can tell when the
     * whole plugin set is complete. Only the first bean seen for each package is stored.
     */
    private ConcurrentHashMap<String, DownBean> pluginDownloadMap = new ConcurrentHashMap<>();
    /**
     * For each package, the previous progress sample as {bytes written, epoch ms}, which
     * calculateSpeed compares against the current position.
     */
    private ConcurrentHashMap<String, Long[]> speedSamples = new ConcurrentHashMap<>();
    private boolean mainlandPaused = false;
    private static Context appContext;
    /**
     * Guards only the updates to pluginTotalSize made inside writeToLocal.
     */
    private Object pluginLock = new Object();
    /**
     * One delayed toast shared by all tasks. Connection failures from many segments within its
     * two-second delay produce a single toast that carries the last message set.
     */
    private final ToastTask toastTask = new ToastTask();

    private DownManager() {
        // Background priority keeps the worker thread from competing with the UI. Its looper must
        // be started before MessageHandler can be built on it.
        HandlerThread thread = new HandlerThread("DownManagerWorker", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new MessageHandler(thread.getLooper());
    }

    /**
     * The context argument is read only on the first call and kept as its application context.
     * Later calls return the same instance and ignore their argument.
     */
    public static DownManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownManager.class) {
                if (instance == null) {
                    appContext = context.getApplicationContext();
                    instance = new DownManager();
                }
            }
        }
        return instance;
    }

    /**
     * Work is posted to the worker thread, so batches run one at a time in posting order. A null
     * list does nothing.
     */
    public void checkDownloads(final List<DownBean> downloadBeanList) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadBeanList != null) {
                    Log.e("DownManager", String.format("DownManager/downLoad CHECK_DOWNLOAD  run:thread(%s) downloadBeanList(%s)",
                        Thread.currentThread().getName(), downloadBeanList.size()));
                    // The plugin timing window is reset at most once per batch, at the first
                    // type-5 bean in the list.
                    boolean resetPlugin = false;
                    for (DownBean downloadBean : downloadBeanList) {
                        LogUtil2.d("DownManager", String.format("DownManager/downLoad CHECK_DOWNLOAD run:thread(%s) downloadBean(%s)",
                            Thread.currentThread().getName(), downloadBean));
                        if (downloadBean.type == 5 && !resetPlugin) {
                            LogUtil2.e("DownManager", String.format("DownManager/downLoad reset mStartDownloadPluginTime  run:thread(%s) " +
                                    "mStartDownloadPluginTime(%s), mTotalSize(%s)",
                                Thread.currentThread().getName(), pluginStartTime, pluginTotalSize));
                            pluginStartTime = 0L;
                            pluginTotalSize = 0L;
                            resetPlugin = true;
                        }
                        // A bean is started only if it has a name and no bean of that name is
                        // registered yet. A registered bean, whether running, paused or finished
                        // but not cleared, is left alone here and has to go through
                        // resumeDownload.
                        DownBean lastBean = downloadBeanMap.get(downloadBean.name);
                        //查找是否已经下载过
                        if (!TextUtils.isEmpty(downloadBean.name) && lastBean == null) {
                            //开始进行下载
                            Log.e("DownManager", "downLoad CHECK_DOWNLOAD  downLoad04");
                            startDownload(downloadBean);
                        }
                        // Plugin beans are recorded even when they were not started, so a batch
                        // that resumes plugins still takes part in the completion statistics.
                        if (downloadBean != null && downloadBean.type == 5) {
                            if (pluginDownloadMap.get(downloadBean.packageName) == null) {
                                // 保存全部的插件下载项，用来统计下载耗时和数据
                                pluginDownloadMap.put(downloadBean.packageName, downloadBean);
                            }
                        }
                    }
                }
            }
        });
    }

    /** Queues each bean not already known, as checkDownloads (whose log lines name it downLoad). */
    public void downLoad(List<DownBean> downloadBeanList) {
        checkDownloads(downloadBeanList);
    }

    public ConcurrentHashMap<String, DownBean> getPluginDownloads(){
        return pluginDownloadMap;
    }

    /**
     * Registers a bean and launches one pool task for each incomplete segment. A bean without a
     * thread count, URL, file path or segment arrays is ignored silently. Callers include the
     * worker thread, the io pool and the redownload path, so the map identity check further down
     * is what stops two different bean objects for one name from running at once.
     */
    public void startDownload(DownBean bean) {
        DownBean downloadBean = bean;
        Log.e("DownManager", String.format("DownManager/downLoad:CHECK_DOWNLOAD START thread(%s) downloadBean(%s)",
            Thread.currentThread().getName(), downloadBean));
        if (downloadBean == null || downloadBean.threadNum <= 0 || TextUtils.isEmpty(downloadBean.downloadUrl)
            || TextUtils.isEmpty(downloadBean.filePath) || downloadBean.endPos == null || downloadBean.startPos == null) {
            return;
        }
        int threadNum = downloadBean.threadNum;
        String key = downloadBean.name;
        // Type-8 beans never get a download notification. Every other type is added before any
        // network work begins.
        if (downloadBean.type != 8) {
            DownService.addNotification(appContext, downloadBean.name);
        }
        // Setting state 2 before the tasks start keeps writeToLocal's loop from exiting at once on
        // a stale pause (4) or removed (18) state left from an earlier run.
        downloadBean.downloadState = 2;
        downloadBean.downloadSubState = 0;
        downloadBean.hasPostPermissionError = false;

        boolean isFlagJ = AppConfig.isFlagJ(appContext);

        boolean isNeedCheck = true;
        boolean patchInstallReady = false;
        if(isFlagJ){
            // For a type-4 obb, in this mode only when yalp_type is 0, an existing file is checked
            // against the last saved obb info. A hash match marks every segment finished without
            // touching the network.
            if (downloadBean.type == 4) {
                File obb = new File(downloadBean.filePath);
                // 判断文件是否存在，并检测hash
                patchInstallReady = obb.exists() && downloadBean.yalp_type == 0;
                if (patchInstallReady) {
                    AppExtraBean rs = GamePluginUtils.getAppExtraBean(appContext, downloadBean.packageName, 0);
                    boolean isHashMatch = rs.isExitsObbByLastInfo(downloadBean.md5, downloadBean.filePath);
                    String hash = isHashMatch ? downloadBean.md5 : "";
                    boolean isEqualsHash = TextUtils.equals(hash, downloadBean.md5);
                    if (isHashMatch && isEqualsHash) {
                        isNeedCheck = false;
                        // 文件已完整，将各段标记为下载完成
                        for (int pos = 0; pos < threadNum; pos++) {
                            // A segment counts as complete when endPos == startPos - 1. Setting
                            // the segments this way makes the counting loop below reach sucCount
                            // == threadNum, so the bean goes straight to verification.
                            downloadBean.endPos[pos] = downloadBean.startPos[pos] - 1;
                        }
                    }else {
                        // A file longer than the last segment's end + 1, the full expected length,
                        // cannot be resumed in place, so it is deleted and the positions are
                        // reset. Example: if the last segment ends at 999, 1000 bytes are
                        // expected, so a 1200-byte file is removed.
                        if (obb.length() > downloadBean.endPos[downloadBean.endPos.length - 1] + 1) {
                            FileUtil.deleteFile(downloadBean.filePath);
                            downloadBean.resetPos();

                            Log.e("DownManager", "CHECK_DOWNLOAD downLoad: remove error file downloadBean: \t"+downloadBean.toString());
                        }
                    }
                }
            }
        }else {
            // The same hash shortcut without the JSON-mode restriction. A mismatched or oversized
            // file is kept here and resumed as it is.
            if (downloadBean.type == 4) {
                File obb = new File(downloadBean.filePath);
                // 判断文件是否存在，并检测hash
                boolean exits = obb.exists();
                if (exits) {
                    AppExtraBean rs = GamePluginUtils.getAppExtraBean(appContext, downloadBean.packageName, 0);
                    boolean isHashMatch = rs.isExitsObbByLastInfo(downloadBean.md5, downloadBean.filePath);
                    String hash = isHashMatch ? downloadBean.md5 : "";
                    boolean isEqualsHash = TextUtils.equals(hash, downloadBean.md5);
                    if (isHashMatch && isEqualsHash) {
                        isNeedCheck = false;
                        // 文件已完整，将各段标记为下载完成
                        for (int pos = 0; pos < threadNum; pos++) {
                            downloadBean.endPos[pos] = downloadBean.startPos[pos] - 1;
                        }
                    }
                }
            }
        }
        // A bean already registered under this name is being resumed, so it is neither marked
        // complete by the hash check nor swapped for a patch.
        if (downloadBeanMap.get(key) != null) {
            isNeedCheck = false;
        }

        // 需要打补丁时，改为下载补丁包
        if (isFlagJ) {
            // When a type-4 obb still needs downloading and carries a patch bean, the smaller
            // patch is downloaded instead. The full bean's map entry and notification are dropped,
            // and everything below works on the patch's name, segments and file. A PatchDownBean
            // is never swapped again.
            if (PatcherInstall.isSupported
                    && isNeedCheck
                    && downloadBean.type == 4
                    && downloadBean.patchDownBean != null
                    && !(downloadBean instanceof PatchDownBean)
                    && downloadBean.yalp_type == 0) {
                downloadBean = downloadBean.patchDownBean;
                downloadBeanMap.remove(key);
                DownService.removeNotification(appContext, key);
                threadNum = downloadBean.threadNum;

                // From here on key is the patch name, so the duplicate guard and taskMap ids refer
                // to the patch file.
                key = downloadBean.name;
                File file = new File(downloadBean.filePath);
                boolean exits = file.exists();
                // An already downloaded patch whose hash matches is marked complete, so it goes
                // straight to installGame through the completion path.
                if (exits) {
                    long time = System.currentTimeMillis();
                    AppExtraBean rs = GamePluginUtils.getAppExtraBean(appContext, downloadBean.packageName, 0);
                    boolean isHashMatch = rs.isExitsObbByLastInfo(downloadBean.md5, downloadBean.filePath);
                    String hash = isHashMatch ? downloadBean.md5 : "";
                    boolean isEqualsHash = TextUtils.equals(hash, downloadBean.md5);
                    if (isHashMatch && isEqualsHash) {
                        for (int pos = 0; pos < threadNum; pos++) {
                            downloadBean.endPos[pos] = downloadBean.startPos[pos] - 1;
                        }
                    }
                }
            }
        } else {
            // Same patch substitution without the yalp_type check.
            if (PatcherInstall.isSupported
                    && isNeedCheck
                    && downloadBean.type == 4
                    && downloadBean.patchDownBean != null
                    && !(downloadBean instanceof PatchDownBean)) {
                downloadBean = downloadBean.patchDownBean;
                downloadBeanMap.remove(key);
                DownService.removeNotification(appContext, key);
                threadNum = downloadBean.threadNum;

                key = downloadBean.name;
                File file = new File(downloadBean.filePath);
                boolean exits = file.exists();
                if (exits) {
                    long time = System.currentTimeMillis();
                    AppExtraBean rs = GamePluginUtils.getAppExtraBean(appContext, downloadBean.packageName, 0);
                    boolean isHashMatch = rs.isExitsObbByLastInfo(downloadBean.md5, downloadBean.filePath);
                    String hash = isHashMatch ? downloadBean.md5 : "";
                    boolean isEqualsHash = TextUtils.equals(hash, downloadBean.md5);
                    if (isHashMatch && isEqualsHash) {
                        for (int pos = 0; pos < threadNum; pos++) {
                            downloadBean.endPos[pos] = downloadBean.startPos[pos] - 1;
                        }
                    }
                }
            }
        }


        Log.e("DownManager", "CHECK_DOWNLOAD  id %s in mDownloadBeanMap  " + downloadBeanMap.get(key)+"  downloadBean  "+downloadBean);
        // Another bean object is already registered under the key. Nothing is started and no state
        // is broadcast, so the earlier object keeps ownership of its tasks. The diff and reload
        // logs only tell whether the two descriptions differ.
        if (downloadBeanMap.get(key) != null && downloadBeanMap.get(key) != downloadBean) {
            if (!TextUtils.equals(downloadBeanMap.get(key).toString(), downloadBean.toString())) {
                LogUtil2.d("DownManager", "downLoad: diff " + downloadBeanMap.get(key).toString() + "\t" + downloadBean.toString());
            } else {
                LogUtil2.d("DownManager", "downLoad: reload");
            }
            Log.e("DownManager", "CHECK_DOWNLOAD ====RETURN====  ");
            return;
        }
        downloadBeanMap.put(key, downloadBean);
        // The loop sorts each segment as complete (endPos == startPos - 1), overshot (startPos - 1
        // > endPos), which aborts the loop, or pending, which gets a task.
        int sucCount = 0;//完成的下载数量
        int faiCount = 0;//错误下载数量
        for (int index = 0; index < threadNum; index++) {
            if (downloadBean.endPos[index] == downloadBean.startPos[index] - 1) {
                sucCount++;
            } else {
                // Overshot means more bytes were written than the range holds. Example: a 0..999
                // range with startPos 1005 gives 1004 >= 999, so the file is treated as corrupt
                // and every remaining segment is skipped.
                if (downloadBean.startPos[index] - 1 >= downloadBean.endPos[index]) {
                    Log.e("DownManager", String.format("DownManager/downLoad:CHECK_DOWNLOAD thread(%s)  invalid index(%s),%s-%s,packageName(%s)",
                        Thread.currentThread().getName(), index, downloadBean.startPos[index], downloadBean.endPos[index], downloadBean.packageName));
                    faiCount = 1;
                    break;
                } else {
                    // The task id must match the one used by cancelTasks, readData and
                    // MessageHandler, all of which build name + "-" + index the same way.
                    String downLoadTaskId = downloadBean.name + "-" + index;
                    DownloadTask lastTask = taskMap.get(downLoadTaskId);
                    DownloadTask downloadTask;
                    // A task that is still running for the segment is reused rather than
                    // duplicated, and a finished one is replaced. The new task takes over the
                    // segment's retry count from downloadTaskErrorCount, so retries are counted
                    // across restarts.
                    if (lastTask == null || lastTask.cancelled) {
                        int retryIndex = 0;
                        if (downloadBean.downloadTaskErrorCount.get(downloadBean.name + "-" + index) != null) {
                            retryIndex = downloadBean.downloadTaskErrorCount.get(downloadBean.name + "-" + index);
                        }
                        downloadTask = new DownloadTask(downloadBean, index, retryIndex);

                        ThreadPoolExecutor downloadThreadPool = DownloadThreadPool.getPool();
                        Log.e("DownManager", String.format("DownManager/downLoad:CHECK_DOWNLOAD thread(%s) start task index(%s), %s-%s, packageName(%s), lastTask(%s)",
                            Thread.currentThread().getName(), index, downloadBean.startPos[index],
                            downloadBean.endPos[index], downloadBean.packageName, lastTask));
                        downloadThreadPool.execute(downloadTask);
                        taskMap.put(downLoadTaskId, downloadTask);
                    } else {
                        downloadTask = lastTask;
                        if (downloadTask != null) {
                            Log.e("DownManager", "DownManager/downLoad:CHECK_DOWNLOAD thread: exsits index = " + index + ","
                                + downloadBean.endPos[index] + "-" + downloadBean.endPos[index] + ",lastTask"
                                + downloadTask + "\t" + downLoadTaskId);
                        }
                    }
                }
            }
        }
        // needRemoveFile makes MSG_DELAY_REDOWNLOAD delete the file and restart every segment from
        // the beginning. The notifyStateChange below is what queues that restart.
        if (faiCount > 0) {
            synchronized (downloadBean) {
                downloadBean.needRemoveFile = true;
                downloadBean.downloadState = 16;
            }
            // Corrupt plugin positions are also reported as an invalid plugin download.
            if(downloadBean.type == 5){
                StatisticsManager2.getInstance().reportPluginDownloadInvalid(appContext);
            }
        } else {
            // A first progress report shows resumed bytes at once instead of waiting for the first
            // chunk.
            notifyProgressChange(downloadBean);
            //兼容不完整下载报错的情况
            if (sucCount == threadNum) {
                synchronized (downloadBean) {
                    if (downloadBean.downloadState != 18) {
                        downloadBean.downloadState = 1;
                    }
                }
            }
        }
        Log.e("DownManager", "CHECK_DOWNLOAD ---dBean:" + downloadBean + "-sucCount: " + sucCount + "-faiCount: " + faiCount);
        final DownBean finalBean = downloadBean;
        // Completion runs on a pool thread because handleStateChange then hashes the whole file
        // and may patch or install it. This keeps that work off the calling thread.
        if (downloadBean.downloadState == 1) {
            DownloadThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    notifyStateChange(finalBean);
                }
            });
        } else if (faiCount > 0 || downloadBean.downloadState != 16) {
            notifyStateChange(downloadBean);
        }
        // Called for every started bean, including ones that were already complete.
        reportDownloadStart(appContext, downloadBean);
    }

    /**
     * Pausing takes effect inside the running tasks. writeToLocal checks downloadState on every
     * chunk and stops on 4, keeping startPos for a later resume. Empty or unknown ids are ignored.
     */
    public void pauseDownload(String downloadId, int substate) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        DownBean downloadBean = downloadBeanMap.get(downloadId);
        if (downloadBean == null) {
            return;
        }
        Log.e("DownManager", String.format("DownManager/pause: ==pause== CHECK_DOWNLOAD thread(%s) pkg(%s) downStatus(%s)",
            Thread.currentThread().getName(), downloadBean.packageName, downloadBean.downloadState));
        downloadBean.downloadState = 4;
        // The sub-state is kept so notifyDownloadState can store sub-status 1 for a paused app.
        downloadBean.downloadSubState = substate;
        notifyStateChange(downloadBean);
        DownService.removeNotification(appContext, downloadBean.name);
    }

    /**
     * Toggles every registered bean of the app's package between pause and resume. When none is
     * registered, it starts a fresh resume from the database instead. Without a network it only
     * shows the disconnect toast and changes nothing.
     */
    public void changeDownloadStatus(final GaltenorAppInfo appInfo) {
        boolean netAvaliable = NetworkStateUtils.isNetworkConnected(appContext);
        Log.d("DownManager", String.format("changeDownLoadStatus/run:thread(%s) netAvaliable(%s) ",
            Thread.currentThread().getName(), netAvaliable));
        if(!netAvaliable){
            String str = appContext.getString(R.string.network_disconnect_please_check);
            String toastStr = buildDownloadToast(ToastTask.TYPE_DISCONNECT, str, appInfo.appPackageName);
            ToastUtil.showToast(appContext, toastStr,0);
            return;
        }

        //继续下载
        Runnable continueDownload = new Runnable() {
            @Override
            public void run() {
                String gameType = appInfo.getGameType();
                // A paused app with recommendation info is recorded as a pending download before
                // it resumes.
                if (appInfo.getYkyRecommendInfo() != null && appInfo.getDownloadStatus() == 4) {
                    YkyTrackingHelper.INSTANCE.addPendingDownload(appInfo.getYkyRecommendInfo().getAppId());
                }
                Map<String, DownBean> downLoadMap = getDownloadBeanMap();
                Log.e("DownManager", "CHECK_DOWNLOAD changeDownLoadStatus gameType: " + gameType + " downLoadMap size " + downLoadMap.size());
                boolean hasCache = false;
                for (Map.Entry<String, DownBean> entry : downLoadMap.entrySet()) {
                    DownBean downBean = entry.getValue();
                    if (downBean != null && TextUtils.equals(appInfo.getAppPackageName(), downBean.packageName)) {
                        // switchDownloadState pauses running beans and resumes all others.
                        // Substate 1 is the value stored if the toggle pauses.
                        switchDownloadState(entry.getKey(), 1);
                        hasCache = true;
                    }
                }
                Log.e("DownManager", "CHECK_DOWNLOAD changeDownLoadStatus !hasCache: " + !hasCache + " appInfo != null " + (appInfo != null)+" appInfo.isHandlePause() "+appInfo.isHandlePause());

                //切换为下载状态
                if (!hasCache && appInfo != null && appInfo.isDownloadUnfinished()) {
                    //重新开始下载
                    resumeDownloadTask(appInfo.getAppPackageName());
                }
            }
        };
        //开启防沉迷，需要弹窗
        Set strings = SharedPrefsHelper.open(appContext, "sp_config").getStringSet("sp_key_DLANTIADDICTION", new HashSet());
        Log.e("DownManager", "CHECK_DOWNLOAD changeDownLoadStatus set.contains  " + appInfo.appPackageName+ "   " + strings.contains(appInfo.appPackageName));
        Activity aActivity = ActivityHolder.getTopActivity();
        // Packages listed in the anti-addiction preference must pass RealNameGuard with the top
        // FragmentActivity before continuing. If the top activity is not a FragmentActivity, the
        // check is skipped and the download continues directly.
        if (strings.contains(appInfo.appPackageName) && (aActivity instanceof FragmentActivity)) {

            RealNameGuard.runWithAntiAddictionCheck((FragmentActivity) aActivity, continueDownload, true, appInfo.fromPage, appInfo);
        } else {
            continueDownload.run();
        }
    }

    /**
     * Re-evaluates a registered bean's segments. Corrupt positions fail it with the file marked
     * for removal, pending segments restart through startDownload, and an all-complete bean moves
     * to finished. An unknown id does nothing.
     */
    public void resumeDownload(String downloadId) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        DownBean downloadBean = downloadBeanMap.get(downloadId);
        Log.e("DownManager", "==startDownLoad== :CHECK_DOWNLOAD needRemoveFile downloadId = " + downloadId + " downloadBean = " + downloadBean);
        if (downloadBean == null) {
            return;
        }
        int threadNum = downloadBean.threadNum;
        int sucCount = 0;
        int faiCount = 0;
        int doCount = 0;

        for (int index = 0; index < threadNum; index++) {
            if (downloadBean.startPos[index] - 1 == downloadBean.endPos[index]) {
                sucCount++;
            } else {
                if (downloadBean.startPos[index] - 1 >= downloadBean.endPos[index]) {
                    faiCount = 1;
                    break;
                } else {
                    doCount++;
                }
            }
        }
        if (faiCount > 0) {
            synchronized (downloadBean) {
                Log.e("DownManager", "startDownLoad:CHECK_DOWNLOAD needRemoveFile downloadId = " + downloadId + ",failureCount = " + faiCount + ", downloadBean = " + downloadBean);
                downloadBean.needRemoveFile = true;
                downloadBean.downloadState = 16;
                downloadBean.downloadSubState = 0;
            }
            // Failing with needRemoveFile set leads handleStateChange to delayRedownLoad, which
            // deletes the file and restarts from byte zero.
            notifyStateChange(downloadBean);
        } else if (doCount > 0) {
            synchronized (downloadBean) {
                // Resuming a paused plugin starts a new timing window, so time spent paused does
                // not lower the measured speed.
                if (downloadBean.downloadState == 4) {
                    LogUtil2.e("DownManager", "startDownLoad:STATE_PAUSE to continue downloadId = " + downloadId + ",mStartDownloadPluginTime = " + pluginStartTime + ", mPluginTotalSize = " + pluginTotalSize + ", downloadBean = " + downloadBean);
                    if (downloadBean.type == 5) {
                        pluginStartTime = 0;
                        pluginTotalSize = 0;
                    }
                }
                downloadBean.downloadState = 2;
                downloadBean.downloadSubState = 0;
            }
            Log.e("DownManager", "startDownLoad CHECK_DOWNLOAD  downLoad05");
            // startDownload finds this same object under its name, so it passes the duplicate
            // guard and only starts tasks for segments that have no running task.
            startDownload(downloadBean);
        } else if (sucCount == threadNum) {
            synchronized (downloadBean) {
                if (downloadBean.downloadState != 18) {
                    downloadBean.downloadState = 1;
                    // The state is published from inside the lock, so a concurrent remove cannot
                    // slip between the check for 18 and the broadcast.
                    downloadBean.downloadSubState = 0;
                    notifyStateChange(downloadBean);
                }
            }
        }
    }

    /**
     * Turns segment positions into a byte count and sends it down one of two paths: type-5 plugins
     * go to the aggregate plugin progress, everything else goes to the per-app throttled
     * broadcast, with sibling files of the same package folded into one total.
     */
    private void notifyProgressChange(final DownBean downloadBean) {
        int threadNum = downloadBean.threadNum;
        long currentPos = downloadBean.startPos[0];
        for (int index = 1; index < threadNum; index++) {
            // Segment i starts at endPos[i-1] + 1, so startPos[i] - endPos[i-1] - 1 is the bytes
            // written in it, and segment 0 starts at 0. Example: ranges 0-999, 1000-1999,
            // 2000-2999 with startPos 500, 1200, 2000 give 500 + 200 + 0 = 700.
            currentPos += downloadBean.startPos[index] - downloadBean.endPos[index - 1] - 1;
        }
        // A written total above size means the positions are corrupt. errorType bit 1 is set and a
        // full restart is queued, and progress is then reported as zero.
        if (currentPos > downloadBean.size) {
            downloadBean.errorType |= 1;
            Log.e("DownManager", "notifyProgressChange: length not match :" + downloadBean.packageName + currentPos + "\t" + downloadBean.size);
            restartDownload(downloadBean);
            currentPos = 0;
        }
        // Returning on zero size avoids a percent computed from a division by zero.
        if(downloadBean.size == 0){
            return;
        }
        //插件下载流程
        if (downloadBean.type == 5) {
            // Each plugin package holds its own fraction, and the plugin percent is the average
            // across all packages seen in this batch.
            int percent = calculatePercent(downloadBean.packageName, downloadBean.size, currentPos, progressMap);
            updatePluginProgress(percent, downloadBean.type);
            sendPluginProgress(downloadBean, currentPos);
            return;
        }
        Intent intent = new Intent();
        intent.setAction(appContext.getPackageName() + ".download.notify.progress");
        Bundle progressBundle = new Bundle();
        long currentPost = currentPos;
        long size = downloadBean.size;

        // lastPost caches this bean's own byte count, so siblings can add it without recomputing
        // it from segments.
        downloadBean.lastPost = currentPost;
        // For an obb, the first other registered bean of the same package is folded in, so the UI
        // shows one combined bar. With no sibling left, offPost (the size of an already finished
        // sibling, set by installGame) is added to both position and size instead.
        if (downloadBean.type == 4) {
            DownBean otherBean = hasOtherDowning(downloadBean);
            if (otherBean != null) {
                long otherProgress;
                // A sibling that has not reported yet has lastPost 0, so its count is rebuilt from
                // its positions, summing the per-segment counts from the second segment onward.
                if (otherBean.lastPost == 0) {
                    otherProgress = 0;
                    for (int index = 1; index < otherBean.threadNum; index++) {
                        otherProgress += otherBean.startPos[index] - otherBean.endPos[index - 1] - 1;
                    }
                } else {
                    otherProgress = otherBean.lastPost;
                }
                currentPost += otherProgress;
                size += otherBean.size;

                LogUtil2.d("DownManager", "notifyProgressChange: " + otherProgress + "\t" + otherBean.size + "\t" + otherBean.name);
            } else {
                currentPost += downloadBean.offPost;
                size += downloadBean.offPost;
            }
        }
        // Split APK parts of one package are reported as one total. offPost holds the sizes of
        // parts that have already finished, which installSplit adds, and it is counted on both
        // sides whether or not other parts remain.
        if (AppConfig.isFlagJ(appContext) &&
                downloadBean.type == 7) {
            List<DownBean> otherBeanList = getOtherSplitDowning(downloadBean);
            if (otherBeanList.size() > 0) {
                for (DownBean otherBean : otherBeanList) {
                    if (otherBean != null) {
                        long otherProgress;
                        if (otherBean.lastPost == 0) {
                            otherProgress = 0;
                            for (int index = 1; index < otherBean.threadNum; index++) {
                                otherProgress += otherBean.startPos[index] - otherBean.endPos[index - 1] - 1;
                            }
                        } else {
                            otherProgress = otherBean.lastPost;
                        }
                        currentPost += otherProgress;
                        size += otherBean.size;
                    }
                }
                currentPost += downloadBean.offPost;
                size += downloadBean.offPost;
            } else {
                currentPost += downloadBean.offPost;
                size += downloadBean.offPost;
            }
        }
        // Resource archives of one package combine the same way, with installAppResources feeding
        // offPost.
        if (downloadBean.type == 9) {
            List<DownBean> otherResourcesList = getOtherResourcesDowning(downloadBean);
            if (otherResourcesList.size() > 0) {
                for (DownBean otherResource : otherResourcesList) {
                    if (otherResource != null) {
                        long otherProgress;
                        if (otherResource.lastPost == 0) {
                            otherProgress = 0;
                            for (int index = 1; index < otherResource.threadNum; index++) {
                                otherProgress += otherResource.startPos[index] - otherResource.endPos[index - 1] - 1;
                            }
                        } else {
                            otherProgress = otherResource.lastPost;
                        }
                        currentPost += otherProgress;
                        size += otherResource.size;
                    }
                }
                currentPost += downloadBean.offPost;
                size += downloadBean.offPost;
            } else {
                currentPost += downloadBean.offPost;
                size += downloadBean.offPost;
            }
        }
        // Receivers read the bundle from the "bundle" extra. The "currnetPos" key is the one read
        // back in sendAppProgressBroadcast and used by the other progress broadcasts in this
        // class.
        progressBundle.putInt("index", downloadBean.index);
        progressBundle.putLong("size", size);
        progressBundle.putString("pkg", downloadBean.packageName);
        progressBundle.putInt("type", downloadBean.type);
        progressBundle.putLong("currnetPos", currentPost);
        progressBundle.putString("", downloadBean.md5);
        intent.putExtra("bundle", progressBundle);
        //分发下载进度
        throttleAppProgress(intent, downloadBean.appName, downloadBean.name, downloadBean.packageName,
                size, currentPost,
                downloadBean.type, downloadBean.yalp_type, downloadBean.childType);
    }

    /**
     * Stores this package's fraction and returns the integer average of all stored fractions times
     * 100. Example: entries 0.5 and 1.0 give (1.5 / 2) * 100 = 75. The map's own lock serialises
     * the update with updatePluginProgress clearing it.
     */
    private int calculatePercent(final String pkg, final long size,
                                 final long currentPost,
                                 final Map<String, Float> pMap) {
        float p = currentPost * 1.0f / size;
        synchronized (pMap) {
            pMap.put(pkg, p);
            float totalPercent = 0;
            for (Float value : pMap.values()) {
                totalPercent += value;
            }
            float eachPercent = totalPercent / pMap.size();
            return (int) (eachPercent * 100);
        }
    }

    /**
     * 更新插件下载进度，分发至通知栏和加载框
     */
    private void updatePluginProgress(int percent, int type) {
        boolean sendAck = true;
        if (lastProgress == 0) {
            lastProgress = percent;
            sendPluginProgressService(percent, type);
        } else if(percent - lastProgress >= 1){
            if (percent - lastProgress  < 10
                    && !(lastProgress == 0 && percent > 0)
                    && percent != 100) {
                sendAck = false;
            } else {
                lastProgress = percent;
                sendPluginProgressService(percent, type);
            }
        }
        // At 100 the per-package fractions and the last sent value are cleared, so the next plugin
        // batch starts averaging from empty.
        if(percent == 100){
            synchronized (progressMap) {
                progressMap.clear();
            }
            lastProgress = 0;
        }
        if (sendAck) {
            sendProgressBroadcast(percent);
        }
    }

    /**
     * A global broadcast whose action starts with the app's package name. Callers have already
     * throttled it.
     */
    private void sendProgressBroadcast(int percent) {
        Intent intent = new Intent(appContext.getPackageName() + "action.updateProgress");
        intent.putExtra("progress", percent);
        appContext.sendBroadcast(intent);
    }

    /**
     * startService can throw, for example when the app is not allowed to start services at that
     * moment. The failure is only logged, so a lost notification update never stops the download.
     */
    private void sendPluginProgressService(int percent, int type) {
        Intent intent = new Intent(appContext,  DownService.class);
        intent.setAction("action.updateProgress");
        intent.putExtra("type", type);
        intent.putExtra("progress", percent);
        try {
            appContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DownManager", "DownManager/sendPluginProgressService:" + e.toString());
        }
    }

    /**
     * Rate-limits app progress per package before sendAppProgressBroadcast. The first call for a
     * package always reports. After that, how often it reports depends on package size and
     * identity, with a ten-second fallback in both cases.
     */
    private void throttleAppProgress(final Intent intent,
                                     final String appName,
                                     final String name,
                                     final String pkg, final long size, final long currentPost, final int type, int yalpType, int childType) {
        Long lastTime = lastReportTime.get(pkg);
        lastTime = lastTime == null ? 0 : lastTime;
        final long current = System.currentTimeMillis();
        // More than ten seconds since the last report forces one. The first report stores no time,
        // so the call after it also finds the gap passed.
        boolean isSec = Math.abs(current - lastTime) > 1000 * 10;
        Integer last = lastPercentMap.get(pkg);
        // Float percent truncated toward zero. Example: 734003 of 1048576 bytes gives 69.99...,
        // reported as 69.
        int percent = (int) (currentPost * 1.0f / size * 100);
        if (last == null) {
            lastPercentMap.put(pkg, percent);
            sendAppProgressBroadcast(intent, appName, pkg, type, percent, yalpType, currentPost, size, childType);
        } else {
            // Packages under 200 MiB, other than this app and its process package, report only
            // when the percent lands on a multiple of 5 and has changed. Example: 9 to 10 reports,
            // while 10 to 14 waits until 15 or ten seconds pass.
            if (size < 1024 * 1024 * 200L && !pkg.equals(appContext.getPackageName()) &&
                    !pkg.equals(ArchCompatManager.getInstance(appContext).getProcessPackageName())) {
                if (percent % 5 == 0 && percent != last || isSec) {
                    lastPercentMap.put(pkg, percent);
                    sendAppProgressBroadcast(intent, appName, pkg, type, percent, yalpType, currentPost, size, childType);
                    lastReportTime.put(pkg, current);
                }
            } else if (percent - last >= 1 || percent < last || isSec) {
                lastPercentMap.put(pkg, percent);
                sendAppProgressBroadcast(intent, appName, pkg, type, percent, yalpType, currentPost, size, childType);
                lastReportTime.put(pkg, current);
            }
            // Reaching 100 discards the speed sample and the last percent, so a later download of
            // the same package starts fresh and reports its first value at once.
            if (percent >= 100) {
                speedSamples.remove(pkg);
                lastPercentMap.remove(pkg);
                lastReportTime.put(pkg, current);
            }
        }
    }

    /**
     * Delivers one throttled progress update to the language manager, the notification service,
     * local receivers, saved self-update state and the app database.
     */
    private void sendAppProgressBroadcast(Intent pIntent, String appName, final String pkg, int type, final int percent,
                                          int yalpType, final long curPost, final long size, int childType) {
        LogUtil2.e("DownManager", "DownManager/sendAppProgressBroadcast" +
            " appname:" + appName +
            " packageName:" + pkg +
            " type:" + type +
            " percent:" + percent +
            " currPos:" + curPost +
            " size:" + size +
            "childType:" + childType);
        // Type-8 files never reach the notification or the database. Only child types 1 and 2 are
        // forwarded, and every other child type is dropped.
        if (type == 8) {
            //多语言文件特殊处理
            if (childType != 1 && childType != 2) {
                return;
            }
            LanguageExchangeManager.getInstance(appContext)
                .updateDownloadProgress(pkg, curPost, size, percent);
            return;
        }
        // Game packages (types 3, 4 and 7) whose app row is missing or not available skip the
        // notification update. Resource downloads (type 9) always update it.
        if (!shouldSkipTask(type, pkg) || type == 9) {
            //更新通知栏进度
            Intent intent = new Intent(appContext, DownService.class);
            intent.setAction("action.updateProgress");
            intent.putExtra("type", type);
            intent.putExtra("", yalpType);
            intent.putExtra("appName", appName);
            intent.putExtra("packageName", pkg);
            intent.putExtra("progress", percent);
            // calculateSpeed also records the current sample, so it must run once per reported
            // update for the speed to cover the interval between reports.
            String[] str = calculateSpeed(pkg, curPost, size);
            intent.putExtra("speed", str[0]);
            intent.putExtra("needTime", str[1]);
            try {
                appContext.startService(intent);
            } catch (Exception e) {
            }
        }
        // The original intent still carries the combined position and size built in
        // notifyProgressChange.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(pIntent);
        // Progress of this app's own update is saved to preferences under the bundle's hash entry
        // with state 2.
        if (!StringUtils.isEmpty(pkg) && pkg.equals(appContext.getPackageName())) {
            Bundle bundle = pIntent.getBundleExtra("bundle");
            SharedPrefsHelper.saveDownloadState(appContext, bundle.getString(""), bundle.getLong("currnetPos"), 2);
        }
        // Type 10 beans have no app row. The row update runs in a transaction so the
        // read-modify-write of size, position and percent cannot interleave with another writer
        // using the same transaction API.
        if (type != 10) {
            AppRepository.getInstance(appContext).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    GaltenorAppInfo info = AppRepository.getInstance(appContext)
                        .getAppByPackage(pkg);
                    if (info != null) {
                        info.size = size;
                        info.currnetPos = curPost;
                        info.downloadProress = percent;
                        AppRepository.getInstance(appContext).updateApp(info);
                    }
                }
            });
        }
    }

    /**
     * Returns {speed text, remaining time text} from the change since the previous sample. Without
     * a previous sample, or when the position went backwards after a restart, both fields show the
     * localised calculating text.
     */
    private String[] calculateSpeed(String pkg, long curPost, long size) {
        long cTime = System.currentTimeMillis();
        Long[] prev = speedSamples.get(pkg);
        speedSamples.put(pkg, new Long[]{curPost, cTime});

        String sStr = "";
        String timeUnknown = ResourceUtil2.getString(appContext, "caculating");
        timeUnknown = timeUnknown == null ? "" : timeUnknown;
        if (prev == null || prev.length != 2 || curPost < prev[0]) {
            return new String[]{timeUnknown, timeUnknown};
        }
        long sec;
        long preTime = prev[1];
        long diff = cTime - preTime;
        long preSize = prev[0];
        // Bytes per second over the interval. Example: 2097152 bytes more after 1000 ms gives
        // 2097152 B/s, which is above 1 MiB, so the speed_M format shows 2.00.
        long speed = (long) ((curPost - preSize) * 1000.0 / diff);
        double speedValue = speed;
        // Remaining seconds, rounded up. When no bytes arrived, speed is 0, the division gives
        // Infinity and the cast yields Long.MAX_VALUE, so the day count below exceeds 100 and the
        // calculating text is shown.
        long restTime = (long) Math.ceil(((size - curPost) * 1.0) / speedValue);
        sec = restTime;
        // Above 1 MiB/s the value is shown in MB and above 1 KiB/s in KB, both with two decimals.
        // Below that the raw byte value is used.
        if (speed > 1024 * 1024L) {
            sStr = ResourceUtil2.getString(appContext, "speed_M");
            DecimalFormat format = new DecimalFormat("0.00");
            double value = speedValue * 1.0 / 1048576.0;
            sStr = String.format(sStr == null ? "" : sStr, format.format(value));
        } else if (speed > 1024L) {
            sStr = ResourceUtil2.getString(appContext, "speed_kB");
            DecimalFormat format = new DecimalFormat("0.00");
            double value = speedValue * 1.0 / 1024.0;
            sStr = String.format(sStr == null ? "" : sStr, format.format(value));
        } else {
            sStr = ResourceUtil2.getString(appContext, "speed_k");
            sStr = String.format(sStr == null ? "" : sStr, speed);
        }

        // Splits the seconds into days, hours, minutes and seconds, leaving out zero parts.
        // Example: 3725 s gives 1 hour, 2 minutes, 5 seconds.
        StringBuilder sb = new StringBuilder(" ");
        long day = sec / (3600 * 24);
        if (day > 0) {
            sb.append(day).append("");
        }
        long hour = (sec % (3600 * 24)) / 3600;
        if (hour > 0) {
            sb.append(hour).append("");
        }
        long minute = (sec % 3600) / 60;
        if (minute > 0) {
            sb.append(minute).append("");
        }
        long subSec = sec % 60;
        if (subSec > 0) {
            sb.append(subSec).append("");
        }
        String tStr = sb.toString();
        // Estimates longer than 100 days are shown as still calculating.
        if(day > 100){
            tStr = timeUnknown;
        }
        return new String[]{sStr, tStr};
    }

    /**
     * 发送插件下载进度广播
     */
    private void sendPluginProgress(final DownBean downBean, long curPost) {
        // Plugin progress for the loading dialog carries this bean's own position and size, not
        // the aggregate percent.
        Bundle mBundle = new Bundle();
        mBundle.putLong("currentPro", curPost);
        mBundle.putLong("size", downBean.size);
        mBundle.putInt("index", downBean.index);
        Intent intent = new Intent(appContext.getPackageName() + ".action.plugin.progress");
        intent.putExtra("bundle", mBundle);

        Integer last = lastPercentMap.get(downBean.name);
        int percent = (int) (curPost * 1.0f / downBean.size * 100);
        if (last == null) {
            lastPercentMap.put(downBean.name, percent);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        } else {
            // The broadcast is suppressed unless the percent dropped, jumped by 10 or more, or
            // moved off zero. Example: last 0, then 3 is sent; last 3, then 9 is skipped and 13 is
            // sent.
            if (!((percent - last >= 1 || percent < last) &&
                    (((percent - last >= 10)
                            || (last == 0 && percent > 0)
                            || (percent < last))))) {
            } else {
                lastPercentMap.put(downBean.name, percent);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            }
            // Reaching 100 forgets the bean's last value, so a restart reports immediately.
            if (percent >= 100) {
                lastPercentMap.remove(downBean.name);
            }
        }

    }

    /**
     * Puts the bean name under "main" and "patch" when the name contains the bean's version code,
     * and empty strings otherwise.
     */
    private void putVersionInfo(Bundle bundle, DownBean downBean) {
        String mainVersion = downBean.versionCode + "";
        String patchVersion = downBean.versionCode + "";
        String main = "";
        String patch = "";
        String fileName = downBean.name;
        if (fileName.contains(mainVersion)) {
            main = fileName;
        }
        if (fileName.contains(patchVersion)) {
            patch = fileName;
        }
        bundle.putString("main", main);
        bundle.putString("patch", patch);
    }

    /**
     * -1 means no particular segment, so a failure here restarts all segments rather than one.
     */
    private void notifyStateChange(DownBean downloadBean) {
        handleStateChange(downloadBean, -1);
    }

    /**
     * Re-derives state from the positions, then acts on it. A finished bean is verified and
     * installed. A failed bean gets a delayed redownload, of one segment when redownIndex is
     * valid, otherwise all of them. Afterwards the state is broadcast unless same-package siblings
     * are still downloading, and a bean that has failed five or more times is dropped with a
     * toast.
     */
    private void handleStateChange(final DownBean downloadBean, int redownIndex) {
        Log.e("DownManager", "notifyStateChange: CHECK_DOWNLOAD downloadBean1 = " + downloadBean + " index " + redownIndex);
        {
            synchronized (downloadBean) {
                // Only beans still downloading, or in state 0, are re-derived from their
                // positions. A bean already failed, paused, removed or finished keeps the state it
                // was given.
                if (downloadBean.downloadState == 2 ||
                        downloadBean.downloadState == 0) {
                    int threadNum = downloadBean.threadNum;
                    int sucCount = 0;
                    int preCount = 0;
                    int faiCount = 0;

                    for (int index = 0; index < threadNum; index++) {
                        if (downloadBean.startPos[index] - 1 == downloadBean.endPos[index]) {
                            sucCount++;
                        } else {
                            // startPos - 1 below endPos means bytes remain in the segment. Above
                            // it means a write went past the range, so the file is unusable.
                            if (downloadBean.startPos[index] - 1 < downloadBean.endPos[index]) {
                                preCount++;
                            } else {
                                // 写入超出分段范围，需要删除文件重新下载
                                downloadBean.errorType |= 1;
                                faiCount = 1;
                                break;
                            }
                        }
                    }
                    Log.e("DownManager", "CHECK_DOWNLOAD notifyStateChange: ----suc:" + sucCount + "" + preCount + "" + faiCount +
                        " downloadBean.threadNum:" + downloadBean.threadNum + " key:" + downloadBean.name + " threadName:" + Thread.currentThread().getName());
                    if (faiCount > 0) {
                        Log.e("DownManager", "CHECK_DOWNLOAD notifyStateChange: needRemoveFile to remove old file and redown----suc:" + sucCount + "" + preCount + "" + faiCount +
                            " downloadBean.threadNum:" + downloadBean.threadNum + " key:" + downloadBean.name + " threadName:" + Thread.currentThread().getName());
                        downloadBean.downloadState = 16;
                        //清空文件，重新下载
                        downloadBean.needRemoveFile = true;
                    } else {
                        // Every segment complete means finished unless the bean was removed
                        // meanwhile. With some segments pending, the bean stays downloading.
                        if (sucCount == downloadBean.threadNum) {
                            if (downloadBean.downloadState != 18) {
                                downloadBean.downloadState = 1;

                            }
                        } else if (preCount > 0) {
                            downloadBean.downloadState = 2;
                        }
                    }
                }
            }
        }
        Log.e("DownManager", "notifyStateChange: CHECK_DOWNLOAD downloadBean2 = " + downloadBean + " index " + redownIndex);
        // Finished: the file's md5 is computed on the calling thread. Under the JSON mode this
        // happens only for yalp_type 0, and other yalp types are checked by SHA further down.
        if (downloadBean.downloadState == 1) {
            String fileSrcMd5 = null;
            boolean isFlagJ = AppConfig.isFlagJ(appContext);
            if(isFlagJ){
                if (downloadBean.yalp_type == 0){
                    String filePath = downloadBean.filePath;
                    fileSrcMd5 = FileUtil.getFileMd5(filePath);
                    Log.e("DownManager", String.format("DownManager/notifyStateChange:CHECK_DOWNLOAD thread(%s) file(%s) md5 local(%s) server(%s), length(%s)",
                            Thread.currentThread().getName(), filePath, fileSrcMd5, downloadBean.md5, new File(filePath).length()));

                    // On a mismatch the file may be stored in an encoded form. FileUtil.decodeFile
                    // is run on it once, in place, and the md5 computed again before the check
                    // below decides.
                    boolean isFileMatch = isFileMatch(downloadBean, fileSrcMd5);
                    if (!isFileMatch) {
                        File file = new File(filePath);
                        boolean fileExists = file.exists() && file.isFile();
                        if(fileExists){
                            FileUtil.decodeFile(filePath);
                            fileSrcMd5 = FileUtil.getFileMd5(filePath);
                            Log.e("DownManager", String.format("DownManager/notifyStateChange:CHECK_DOWNLOAD thread(%s) decoded file md5 local(%s) server(%s), length(%s)",
                                    Thread.currentThread().getName(), fileSrcMd5, downloadBean.md5, new File(filePath).length()));

                        }
                    }
                }
            }else {
                String filePath = downloadBean.filePath;
                fileSrcMd5 = FileUtil.getFileMd5(filePath);
                Log.e("DownManager", "CHECK_DOWNLOAD notifyStateChange: ------md5-1-2: " + fileSrcMd5 +"----real md5: "+ downloadBean.md5);
                boolean isFileMatch = isFileMatch(downloadBean, fileSrcMd5);
                if (!isFileMatch) {
                    File file = new File(filePath);
                    boolean fileExists = file.exists() && file.isFile();
                    Log.e("DownManager", "CHECK_DOWNLOAD notifyStateChange: ------md5-1: " + fileSrcMd5+"----real md5: "+ downloadBean.md5);

                    if(fileExists){
                        FileUtil.decodeFile(filePath);
                        fileSrcMd5 = FileUtil.getFileMd5(filePath);
                        Log.e("DownManager", "CHECK_DOWNLOAD notifyStateChange: ------md5-2: " + fileSrcMd5+"----real md5: "+ downloadBean.md5);

                    }
                }
            }
            // Success statistics are reported before verification, so a download that later fails
            // its hash check is still counted here.
            if (downloadBean.type == 3) {
                Log.e("DownManager", "CHECK_DOWNLOAD download success downloadBean:" + downloadBean);
                StatisticsManager2.getInstance().reportApkDownloadSuccess(appContext, downloadBean.packageName, downloadBean.downloadSource, downloadBean.download_special_source);
            } else if(downloadBean.type == 5){
                // A finished plugin may complete the whole plugin set, which capturePluginDownload
                // checks.
                capturePluginDownload();
            }

            // Verification order under the JSON mode: md5 for yalp_type 0, SHA for other yalp
            // types, then type-specific install steps. A hash failure sets errorType bit 2 and
            // needRemoveFile, so the retry deletes the file and starts again from byte zero.
            if (isFlagJ) {
                if(downloadBean.yalp_type == 0 && !isFileMatch(downloadBean, fileSrcMd5)){
                    Log.e("DownManager", "CHECK_DOWNLOAD notifyStateChange: 1 md5 not match " + downloadBean.packageName + "\t" + fileSrcMd5 + "\t" + downloadBean.md5);
                    downloadBean.errorType |= 2;
                    downloadBean.needRemoveFile = true;
                    restartDownload(downloadBean);
                    reportMD5Mismatch(appContext, downloadBean, fileSrcMd5, true);
                }else if(isFlagJ && downloadBean.yalp_type > 0 && !ShaChecker.isDownloadValid(downloadBean)){
                    Log.e("DownManager", "CHECK_DOWNLOAD notifyStateChange: 2 SHA not match " + downloadBean.packageName +"\t"+downloadBean.SHA);
                    downloadBean.errorType |= 2;
                    downloadBean.needRemoveFile = true;
                    restartDownload(downloadBean);
                    // The locally computed SHA bytes are sent as a UTF-8 string only when both it
                    // and the expected SHA are present. Any encoding failure skips the report.
                    byte[] sha256 = ShaChecker.computeFileHash(downloadBean);
                    if (sha256 != null && sha256.length > 0 && downloadBean.SHA != null && downloadBean.SHA.length > 0) {
                        try {
                            String fileHashLocal = new String(sha256, "UTF-8");
                            reportMD5Mismatch(appContext, downloadBean, fileHashLocal, false);
                        } catch (Exception e) {
                        }
                    }
                }else if (downloadBean.type == 6) {
                    // Type 6 goes straight to the system installer, and its record is cleared by
                    // package name.
                    installApk(downloadBean);
                    clearDownloadRecord(downloadBean.packageName);
                }else if (downloadBean.type == 8) {
                    // Type 8 dispatches on the bean name in installPlugin, and its record is
                    // cleared by bean name.
                    installPlugin(downloadBean);
                    clearDownloadRecord(downloadBean.name);
                }else{
                    LogUtil2.d("DownManager", "notifyStateChange--success1" + "--md5: " + fileSrcMd5+"--dBean: "+downloadBean);
                    // applyDiffPatch must succeed before install. A false result deletes the file
                    // and restarts the download.
                    if (DiffHelper.applyDiffPatch(downloadBean)) {
                        installAfterDownload(downloadBean);
                        clearDownloadRecord(downloadBean.name);
                    } else {
                        downloadBean.needRemoveFile = true;
                        restartDownload(downloadBean);
                    }
                }
            }else {
                //需先校验md5，再走patch流程
                if (!isFileMatch(downloadBean, fileSrcMd5)) {
                    Log.e("DownManager", "notifyStateChange: 3 md5 not match " + downloadBean.packageName + "\t" + fileSrcMd5 + "\t" + downloadBean.md5);
                    downloadBean.errorType |= 2;
                    downloadBean.needRemoveFile = true;
                    restartDownload(downloadBean);
                    reportMD5Mismatch(appContext, downloadBean, fileSrcMd5, true);
                } else if (downloadBean.type == 6) {
                    installApk(downloadBean);
                    clearDownloadRecord(downloadBean.packageName);
                } else {
                    LogUtil2.d("DownManager", "notifyStateChange--success1" + "--md5: " + fileSrcMd5+"--dBean: "+downloadBean);
                    if (DiffHelper.applyDiffPatch(downloadBean)) {
                        installAfterDownload(downloadBean);
                        clearDownloadRecord(downloadBean.name);
                    } else {
                        downloadBean.needRemoveFile = true;
                        restartDownload(downloadBean);
                    }
                }
            }

            // The notification is removed for both outcomes of a finished bean, including hash
            // failures that restart.
            DownService.removeNotification(appContext, downloadBean.name);
        } else //如有失败的，准备重新下载
            if (downloadBean.downloadState == 16) {
                Log.e("DownManager", String.format("DownManager/notifyStateChange:thread(%s) STATE_FAILURE, index(%s)",
                        Thread.currentThread().getName(), redownIndex));
                // delayRedownLoad decides between a full and a partial restart using
                // needRemoveFile and this index.
                delayRedownLoad(downloadBean, redownIndex);
                DownService.removeNotification(appContext, downloadBean.name);
            }
        // Broadcasts the state, except that a finished obb is held back while another obb of the
        // same package is registered, so listeners see completion once for the package. Under the
        // JSON mode split parts (type 7) use the split-sibling check instead.
        boolean isFlagJ = AppConfig.isFlagJ(appContext);
        if(isFlagJ){
            if(downloadBean.type != 7 ){
                if (downloadBean.downloadState != 1 ||
                        (downloadBean.downloadState == 1 &&
                                hasOtherDowning(downloadBean) == null)) {
                    notifyDownloadState(downloadBean);
                }
            }
        }else {
            if (downloadBean.downloadState != 1 ||
                    (downloadBean.downloadState == 1 &&
                        hasOtherDowning(downloadBean) == null)) {
                notifyDownloadState(downloadBean);
            }
        }
        if (isFlagJ && downloadBean.type == 7) {
            if (downloadBean.downloadState != 1 ||
                (downloadBean.downloadState == 1 &&
                    hasOtherSplitDowning(downloadBean) == null)) {
                notifyDownloadState(downloadBean);
            }
        }
        // The fifth and later failure of a bean gives up: its tasks and record are cleared, and
        // the user is told. MessageHandler stops scheduling retries at the same count.
        if (downloadBean.downloadState == 16 &&
                downloadBean.downloadErrorCount >= 5) {
            Log.d("DownManager", String.format("DownManager/notifyStateChange:thread(%s) STATE_FAILURE and error count is limit",
                    Thread.currentThread().getName()));
            clearDownloadRecord(downloadBean.name);
            if (PluginUtil.isPluginPackage(downloadBean.packageName)) {
                ToastUtil.showToast(appContext, "您的谷歌套件下载失败，请检查网络后重试", Toast.LENGTH_SHORT);
                // A second later on the worker thread, the collected logcat is stopped and
                // uploaded, so the failed plugin download can be investigated.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogcatHelper.getInstance(appContext).stopLog();
                        LogcatHelper.getInstance(appContext).reportLog(appContext);
                    }
                }, 1 * 1000);
            } else {
                // A bean that already posted the install-permission prompt gets no extra toast.
                if (!downloadBean.hasPostPermissionError) {
                    String str = appContext.getString(R.string.retry_many_times);
                    String toastStr = buildDownloadToast(ToastTask.TYPE_LIMIT, str,
                            downloadBean.packageName);
                    ToastUtil.showToast(appContext, toastStr, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Dispatches a finished type-8 download by name: the plugin bundle, the kcp library, an ad jar
     * for the bean's package, language files (child types 1 and 2) or the proxy plugin. Any other
     * name does nothing.
     */
    private void installPlugin(DownBean downloadBean) {
        LogUtil2.d("DownManager", "installPlugin/install plugin: ");
        if (TextUtils.equals(downloadBean.name, "plugin")) {
            InitialData.getInstance(appContext)
                .loadJar("plugin", "com.galtenor.packageplugin.PackagePluginCallbackImpl",
                    null, false);
            String currentPluginPath = appContext.getSharedPreferences("feature_all", Context.MODE_PRIVATE)
                .getString("current_plugin_path", null);
            String abi = Build.CPU_ABI;
            String systemAbi = VersionManager.getSystemProperty("ro.product.cpu.abi");
            boolean armV7aApp = (abi != null && abi.contains("")) || (systemAbi != null && systemAbi.contains(""));

            // The plugin is installed into each whitelisted package only when the current plugin
            // file exists and the ABI check passes. The downloaded file is deleted afterwards.
            if (currentPluginPath != null && new File(currentPluginPath).exists() && !armV7aApp) {
                int result = 0;
                SharedPrefsHelper prefs = SharedPrefsHelper.open(appContext, "sp_flow_plugin_version");
                List<String> groups = GSUtil.getWhiteListPackages(appContext);
                for (String packageName : groups) {
                    result = 0;
                    // The web package and packages flagged for plugin removal keep result 0, so
                    // they never record a version.
                    if (!packageName.equals("com.mibelor.web") && !PluginStateFunction.needRemovePlugin(appContext, packageName)) {
                        String pluginPath = PlatSdkHelper.getPluginPath(appContext, packageName, currentPluginPath);
                        result = GameLibManager.getInstance().installPlugin(0, packageName, pluginPath, 2);
                    }
                    LogUtil2.d("DownManager", "installPlugin/install plugin result: " + result);
                    if (result > 0) {
                        // A positive install result records the bean's version for that package in
                        // the plugin version preferences.
                        prefs.putInt2(packageName, (int) downloadBean.versionCode);
                    }
                }
                FileUtil.deleteFile(PathUtil.getPluginPath(appContext, downloadBean.name));
            }
        } else if (TextUtils.equals(downloadBean.name, "")) {
            // Another fixed bean name routes the file to KcpLibHelper.
            KcpLibHelper.installKcp(appContext, downloadBean);
        } else if (TextUtils.equals(downloadBean.name, "adJar_" + downloadBean.packageName)) {
            Log.d("DownManager", "installPlugin: adJar_" + ", " + downloadBean.name + ", " + downloadBean.toString());
            // The ad module is found through AppJoint, and nothing happens when no implementation
            // is registered.
            IAdModule adModuleService = AppJoint.service(IAdModule.class);
            if(adModuleService != null) {
                adModuleService.downloadAdJarFinish(appContext, downloadBean.packageName, Integer.parseInt(String.valueOf(downloadBean.versionCode)), downloadBean.filePath);
                StatisticsBuilder.getInstance().builder()
                        .setDescription("")
                        .setPriKey1(148000)
                        .setPriKey2(5)
                        .setIntKey0()
                        .buildImmediate(appContext);
            }
        }else if(downloadBean.childType == 1
                || downloadBean.childType == 2){
            LanguageExchangeManager.getInstance(appContext).startCoverTask(downloadBean);
        }else if(TextUtils.equals(downloadBean.name, "v2ray-plugin")){
            ProxyPluginManager.getInstance(appContext).onDownloadComplete(downloadBean);
        }
    }

    /**
     * Returns the first other registered bean with the same package when the given bean is a
     * type-4 obb. notifyProgressChange uses it to merge progress, handleStateChange to delay the
     * completion broadcast, and installGame to pass on the finished size.
     */
    private DownBean hasOtherDowning(DownBean downloadBean) {
        if (downloadBean.type == 4) {
            String pkg = downloadBean.packageName;
            Map<String, DownBean> downLoadMap = getDownloadBeanMap();
            for (Map.Entry<String, DownBean> entry : downLoadMap.entrySet()) {
                DownBean downBean = entry.getValue();
                if (downBean != null
                    && downBean != downloadBean
                    && downloadBean.type == 4) {
                    if (TextUtils.equals(pkg, downBean.packageName)) {
                        LogUtil2.d("DownManager", "notifyStateChange: wait " + downloadBean.name);
                        return downBean;
                    }
                }
            }
        }
        return null;
    }

    //下载任务中是否包含split包
    private DownBean hasOtherSplitDowning(DownBean downloadBean) {
        if (downloadBean.type == 7) {

            String pkg = downloadBean.packageName;
            Map<String, DownBean> downLoadMap = getDownloadBeanMap();

            for (Map.Entry<String, DownBean> entry : downLoadMap.entrySet()) {

                DownBean downBean = entry.getValue();
                if (downBean != null && downBean != downloadBean && downloadBean.type == 7) {
                    if (TextUtils.equals(pkg, downBean.packageName)) {
                        LogUtil2.d("DownManager", "hasOtherSplitDowning: DownBean: " + downloadBean.name + " otherSplit :" + downBean);
                        return downBean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects all other registered split parts of the package, for the combined progress and for
     * installSplit's offPost hand-off. Returns an empty list for other types.
     */
    private List<DownBean> getOtherSplitDowning(DownBean downloadBean) {
        List<DownBean> downBeanList = new ArrayList<>();

        if (downloadBean.type == 7) {
            String pkg = downloadBean.packageName;
            Map<String, DownBean> downLoadMap = getDownloadBeanMap();

            for (Map.Entry<String, DownBean> entry : downLoadMap.entrySet()) {

                DownBean downBean = entry.getValue();
                if (downBean != null && downBean != downloadBean && downloadBean.type == 7) {
                    if (TextUtils.equals(pkg, downBean.packageName)) {
                        downBeanList.add(downBean);
                    }
                }
            }
        }
        return downBeanList;
    }

    /**
     * Collects all other registered resource archives of the package, used like
     * getOtherSplitDowning.
     */
    private List<DownBean> getOtherResourcesDowning(DownBean downloadBean) {
        List<DownBean> downBeanList = new ArrayList<>();

        if (downloadBean.type == 9) {
            String pkg = downloadBean.packageName;
            Map<String, DownBean> downLoadMap = getDownloadBeanMap();

            for (Map.Entry<String, DownBean> entry : downLoadMap.entrySet()) {

                DownBean downBean = entry.getValue();
                if (downBean != null && downBean != downloadBean && downloadBean.type == 9) {
                    if (TextUtils.equals(pkg, downBean.packageName)) {
                        LogUtil2.d("DownManager", "getOtherResourcesDowning: DownBean: " + downloadBean.name + " otherResource :" + downBean);
                        downBeanList.add(downBean);
                    }
                }
            }
        }
        return downBeanList;
    }

    /**
     * True when any registered type-9 bean belongs to the package, whatever its state.
     */
    public boolean hasResourcesDowning(String pkg) {
        LogUtil2.d("DownManager", "hasResourcesDowning: pkg: " + pkg);

        Map<String, DownBean> downLoadMap = getDownloadBeanMap();
        for (Map.Entry<String, DownBean> entry : downLoadMap.entrySet()) {

            DownBean downBean = entry.getValue();
            if (downBean != null && downBean.type == 9) {
                if (TextUtils.equals(pkg, downBean.packageName)) {
                    LogUtil2.d("DownManager", "hasResourcesDowning: DownBean: " + downBean.name);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This app's own update goes through startInstallV2. Any other package is installed from a
     * file Uri.
     */
    public void installApk(DownBean downloadBean) {
        if (downloadBean != null && downloadBean.packageName.equals(appContext.getPackageName())) {
            //执行自更新安装
            ApkInstallUtil.startInstallV2(appContext, downloadBean.filePath);
            return;
        }
        ApkInstallUtil.startInstall(appContext, Uri.fromFile(new File(downloadBean.filePath)));
    }

    /**
     * Publishes a bean's state as a local broadcast, pauses a non-plugin bean that has run out of
     * retries, saves self-update state, and mirrors status and sub-status into the app row. Type-8
     * beans are skipped entirely.
     */
    private void notifyDownloadState(final DownBean downloadBean) {
        if(downloadBean.type == 8){
            return;
        }
        Intent intent = new Intent();
        intent.setAction(appContext.getPackageName() + ".download.notify.state");
        Bundle bundle = new Bundle();
        bundle.putInt("index", downloadBean.index);
        bundle.putInt("state", downloadBean.downloadState);
        bundle.putInt("errorCount", downloadBean.downloadErrorCount);
        bundle.putString("pkg", downloadBean.packageName);
        bundle.putString("", downloadBean.md5);
        bundle.putInt("type", downloadBean.type);
        putVersionInfo(bundle, downloadBean);

        intent.putExtra("bundle", bundle);

        LogUtil2.d("DownManager", "notifyStateChange bundle: " + bundle);

        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

        // Non-plugin beans that have failed five times move to paused through showRetryPrompt, so
        // the user can restart them by hand.
        if (downloadBean.type != 5 &&
                downloadBean.downloadState == 16 && downloadBean.downloadErrorCount >= 5) {
            showRetryPrompt(downloadBean);
        }
        // This app's own update stores Integer.MAX_VALUE as the position when its state is saved.
        if (!StringUtils.isEmpty(downloadBean.packageName) && downloadBean.packageName.equals(appContext.getPackageName())) {
            SharedPrefsHelper.saveDownloadState(appContext, downloadBean.md5, Integer.MAX_VALUE, downloadBean.downloadState);
        }
        if (downloadBean.type != 10) {
            AppRepository.getInstance(appContext).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    GaltenorAppInfo info = AppRepository.getInstance(appContext).getAppByPackage(downloadBean.packageName);
                    if (info != null) {
                        info.downloadStatus = downloadBean.downloadState;
                        // Sub-status rules: 1 only when the app is paused with bean sub-state 1; 2
                        // for a resource archive that is downloading or generating; 0 otherwise.
                        if (info.downloadStatus == 4 && downloadBean.downloadSubState == 1) {
                            info.downloadSubStatus = downloadBean.downloadSubState;
                        } else if ((downloadBean.downloadState == 2 || downloadBean.downloadState == 11) && downloadBean.type == 9) {
                            //资源文件下载中或者生成中，则设置子状态为资源下载中
                            info.downloadSubStatus = 2;
                        } else {
                            info.downloadSubStatus = 0;
                        }

                        // A failure with a recorded start time reports the download as
                        // unsuccessful once. Zeroing lastDownloadTime keeps repeated failures from
                        // reporting again.
                        if (downloadBean.downloadState == 16 &&
                                info.lastDownloadTime > 0) {
                            String fileType = "";
                            if (downloadBean.type == 3) {
                                fileType = "APK";
                            } else if (downloadBean.type == 4) {
                                fileType = "";
                            } else if (downloadBean.type == 7) {
                                fileType = "";
                            }
                            BiUploadHelper.getInstance().reportAppDownloadFinish(
                                    info, false, getStorageHint(downloadBean.errorType, downloadBean.size),
                                    info.downloadForUpdate, info.lastDownloadTime, fileType);
                            info.lastDownloadTime = 0;
                        }
                        AppRepository.getInstance(appContext).updateApp(info);
                    }
                }
            });
        }
    }


    /**
     * Leaves the bean paused (4) instead of failed, so resume logic treats it as user-resumable.
     * No toast is shown once a permission prompt has been posted.
     */
    private void showRetryPrompt(DownBean downloadBean) {
        synchronized (downloadBean) {
            downloadBean.downloadState = 4;
        }
        if (downloadBean.hasPostPermissionError) {
            return;
        }

        String str = appContext.getString(R.string.retry_many_times);
        String toastStr = buildDownloadToast(ToastTask.TYPE_LIMIT, str, downloadBean.packageName);
        ToastUtil.showToast(appContext, toastStr, Toast.LENGTH_LONG);
    }

    //重新下载前的准备
    private void delayRedownLoad(DownBean downloadBean, int index) {
        Log.e("DownManager", "delayRedownLoad: index = " + index + ", downloadBean = " + downloadBean);
        if (downloadBean.errorType != 0) {
            Log.e("DownManager", "delayRedownLoad: " + downloadBean.errorType);
            downloadBean.errorType = 0;
        }
        // After the install-permission prompt has been posted, no retry is queued. The bean stays
        // as it is until the user acts.
        if (downloadBean.hasPostPermissionError) {
            return;
        }
        synchronized (downloadBean) {
            downloadBean.downloadState = 16;
        }
        Message msg = handler.obtainMessage(MessageHandler.MSG_DELAY_REDOWNLOAD);
        msg.obj = downloadBean;
        msg.arg1 = index;
        handler.sendMessage(msg);
    }

    //整体重新下载
    public void restartDownload(DownBean downloadBean) {
        Log.e("DownManager", "delayRedownLoad: downloadBean = " + downloadBean);
        delayRedownLoad(downloadBean, -1);
    }

    /**
     * When the server gave no md5, a file whose length equals size is accepted. Otherwise the
     * computed md5 must equal the expected one, and a missing file never matches.
     */
    private boolean isFileMatch(DownBean downloadBean, String fileMd5) {
        String md5 = downloadBean.md5;
        boolean isMd5Empty = StringUtils.isEmpty(md5);
        //兼容下载数据md5为空的情况
        if (isMd5Empty) {
            String filePath = downloadBean.filePath;
            File file = new File(filePath);
            boolean exists = file.exists() && file.isFile();
            if (!exists) {
                return false;
            }
            long fileLengh = file.length();
            Log.d("DownManager", String.format("DownManager/compareFile:thread(%s) file(%s) length local(%s) server(%s)",
                Thread.currentThread().getName(), file.getAbsolutePath(), fileLengh, downloadBean.size));
            if (fileLengh == downloadBean.size) {
                return true;
            }
        }
        return TextUtils.equals(fileMd5, md5);
    }


    /**
     * Routes a verified download by type: obb, plugin, split part, resource archive, delta APK and
     * server split checks. Each returns early when it takes over. A plain APK ends with
     * checkNeedObb, which asks the service to check obb needs and marks state 13, followed by
     * handleInstallGame. Type 10 is ignored.
     */
    private void installAfterDownload(DownBean downloadBean) {
        if(downloadBean.type == 10){
            return;
        }

        boolean isFlagJ = AppConfig.isFlagJ(appContext);
        // NativeVpnHelper sees every finished bean before type routing.
        NativeVpnHelper.applyDownloadedVpn(appContext, downloadBean);
        if (downloadBean.type == 4) {
            installObb(downloadBean);
            return;
        }
        if (downloadBean.type == 5) {
            installGMS(downloadBean);
            return;
        }
        if (isFlagJ && downloadBean.type == 7) {
            installSplit(downloadBean);
            return;
        }
        if (downloadBean.type == 9) {
            installAppResources(downloadBean);
            return;
        }
        // Under the JSON mode, APK deltas (yalp_type 3) are restored first. A true result from
        // checkApkDelta or checkSplitApk means that step handled the bean, or failed it, and
        // install stops here.
        if (isFlagJ && (downloadBean.yalp_type == 3 || downloadBean.yalp_type == 4) && downloadBean.type == 3) {
            boolean result = checkApkDelta(downloadBean);
            if (result) return;

            boolean splitFinished = checkSplitApk(downloadBean);
            if (splitFinished) return;
        } else if (SplitApkHelper.fromServer && downloadBean.yalp_type == 0 && downloadBean.type == 3) {
            GaltenorAppInfo info = AppRepository.getInstance(appContext)
                .getAppByPackage(downloadBean.packageName);
            if (info != null && info.lastDownloadTime > 0) {
                BiUploadHelper.getInstance().reportAppDownloadFinish(
                    info, true, null, info.downloadForUpdate, info.lastDownloadTime, "APK");
            }
            boolean result = SplitApkHelper.checkSplitApkByServer(appContext, downloadBean);
            if (result) {
                return;
            }
        }

        //查看是否需要安装obb
        checkNeedObb(downloadBean);
        //交给安装服务
        handleInstallGame(downloadBean);
    }

    /**
     * Finishes a type-4 download. A patch is merged into the target obb through installGame first,
     * and a negative result stops here. The obb info is then saved and CustomIntentService is told
     * to refresh the package's obb state with the installed version.
     */
    private void installObb(DownBean downloadBean) {
        Log.d("DownManager", String.format("DownManager/installObb:thread(%s) downloadBean(%s)",
                Thread.currentThread().getName(), downloadBean));
        boolean isFlagJ = AppConfig.isFlagJ(appContext);
        DownService.addNotification(appContext, downloadBean.name);//obb添加通知
        if(downloadBean instanceof PatchDownBean) {
            int installState = installGame(downloadBean);
            Log.i("DownManager", "patch install ret: " + installState);
            if(installState < 0) {
                return;
            }
        }else {
            // When another obb of this package is still being merged, a plain obb finishing now
            // puts the app into the generating state too, and starts the mock progress.
            Set<String> installPkgs = generatingPackages.get(downloadBean.packageName);
            if (installPkgs != null && installPkgs.size() > 0) {
                GaltenorAppInfo appInfo = InitialData.getInstance(appContext).findAppInfo(-1, 0, downloadBean.packageName);
                if (appInfo != null && appInfo.loseObb()) {
                    VersionManager.updateDownloadStatus(appContext, appInfo, 11);
                    //通知状态变化,刷新加载框
                    synchronized (downloadBean) {
                        downloadBean.downloadState = 11;
                    }
                    Log.e("DownManager", "installGame: " + installPkgs.size() + "\t" + installPkgs.size());
                    notifyDownloadState(downloadBean);

                    scheduleMockProgress(downloadBean);
                }
            }
        }
        Intent intent;
        try {
            ResponseData.getClickDownloadPkg(appContext).contains(downloadBean.packageName);
            Intent refreshIntent = new Intent(appContext.getPackageName() + "refresh_updatedata");
            appContext.sendBroadcast(refreshIntent);
            LogUtil2.d("DownManager", "installGame GAME_OBB_FILE_TYPE_");
            intent = new Intent();
            File obbFile = new File(downloadBean.filePath);
            //yalp模式
            if(isFlagJ && downloadBean.yalp_type > 0){
                LogUtil2.d("DownManager", "installGame update obb SHA downBean"+downloadBean);
                GamePluginUtils.saveObbInfo(appContext, obbFile, downloadBean.packageName,
                        0, null, Arrays.toString(downloadBean.SHA));
            }else {
                GamePluginUtils.saveObbInfo(appContext, obbFile, downloadBean.packageName,  0, downloadBean.md5, null);
            }

            intent.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));
            intent.setAction(appContext.getPackageName() + ".refresh.obb.download.state");
            String appPath = GSUtil.getAppPathByPackageName(appContext, downloadBean.packageName);
            // bean is the version read from the installed APK path. Any exception up to the
            // service intent removes the notification and abandons the refresh.
            VersionBean bean = GSUtil.getVersionBean(appContext, appPath);

            Bundle obbDownStateBundle = new Bundle();
            obbDownStateBundle.putString("libName", downloadBean.packageName);
            obbDownStateBundle.putLong("version", bean.getVersioncode());
            obbDownStateBundle.putLong("", downloadBean.versionCode);
            obbDownStateBundle.putInt("appId", downloadBean.appId);

            putVersionInfo(obbDownStateBundle, downloadBean);

            intent.putExtra("obbDownState", obbDownStateBundle);

        } catch (Exception e) {
            e.printStackTrace();
            DownService.removeNotification(appContext, downloadBean.name);
            return;
        }
        try {
            // A failed service start is ignored, and the notification is removed either way.
            appContext.startService(intent);
        } catch (Exception e) {
        }
        DownService.removeNotification(appContext, downloadBean.name);//obb结束通知
    }

    /**
     * Adds this part's size to the offPost of every other part of the package, so their combined
     * bars count it as done. Only when no other part remains is the split state sent to
     * CustomIntentService.
     */
    private void installSplit(DownBean downloadBean) {
        LogUtil2.d("DownManager", "0 installSplit GAME_SPLIT_FILE_TYPE_");
        List<DownBean> otherSplitDowning = getOtherSplitDowning(downloadBean);
        if (otherSplitDowning.size() > 0){
            for (DownBean downBean : otherSplitDowning){
                LogUtil2.d("DownManager", "installSplit add offPost0: downBean offPost:"+downBean.offPost+"  downBean.name:"
                                +downBean.name+" downloadBean.size:"+downloadBean.size +" name:"+downloadBean.name);
                downBean.offPost += downloadBean.size;
                LogUtil2.d("DownManager", "installSplit add offPost1: downBean offPost:"+downBean.offPost+"  downBean.name:"
                        +downBean.name+" downloadBean.size:"+downloadBean.size +" name:"+downloadBean.name);
            }
        }

        if (otherSplitDowning.size() == 0){
            LogUtil2.d("DownManager", "1 installSplit GAME_SPLIT_FILE_TYPE_");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));
            intent.setAction(appContext.getPackageName() + ".refresh.split.download.state");
            Bundle bundle = new Bundle();
            bundle.putString("libName", downloadBean.packageName);
            bundle.putLong("version", downloadBean.versionCode);
            bundle.putInt("appId", downloadBean.appId);
            bundle.putString("filePath", downloadBean.filePath);
            bundle.putInt("downloadState", downloadBean.downloadState);
            bundle.putString("split_name", downloadBean.split_name);

            intent.putExtra("splitDownState", bundle);

            try {
                appContext.startService(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same hand-off as installSplit for resource archives. The last archive to finish shows state
     * 11 while the archive is extracted, then restores the state and clears the app's pending
     * resource info.
     */
    private void installAppResources(DownBean downloadBean) {
        LogUtil2.d("DownManager", "0 installAppResources downloadBean = " + downloadBean);
        List<DownBean> otherSplitDowning = getOtherResourcesDowning(downloadBean);
        if (otherSplitDowning.size() > 0){
            for (DownBean downBean : otherSplitDowning){
                LogUtil2.d("DownManager", "installAppResources add offPost0: downBean offPost:"+downBean.offPost+"  downBean.name:"
                        +downBean.name+" downloadBean.size:"+downloadBean.size +" name:"+downloadBean.name);
                downBean.offPost += downloadBean.size;
                LogUtil2.d("DownManager", "installAppResources add offPost1: downBean offPost:"+downBean.offPost+"  downBean.name:"
                        +downBean.name+" downloadBean.size:"+downloadBean.size +" name:"+downloadBean.name);
            }
        }
        Log.d("DownManager", "installAppResources: otherResources=" + otherSplitDowning);
        if (otherSplitDowning.size() == 0){
            GaltenorAppInfo appInfo = AppRepository.getInstance(appContext)
                .getAppByPackage(downloadBean.packageName);
            try {
                // The old state is put back after extraction so the bean's own state does not stay
                // at 11. An exception leaves the app row unchanged and is only logged.
                int oldState = downloadBean.downloadState;
                downloadBean.downloadState = 11;//通知状态变化,刷新加载框
                notifyDownloadState(downloadBean);
                //解压资源文件
                GameResources.installResources(appContext, downloadBean.filePath, appInfo);
                downloadBean.downloadState = oldState;
                appInfo.resourcesDownload = null;
                appInfo.downloadSubStatus = 0;
                AppRepository.getInstance(appContext).updateApp(appInfo);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.e("DownManager", "installAppResources/unzip e:" + e.getMessage() +
                        " filePath:" + downloadBean.filePath);
            }
        }
    }

    /**
     * Restores an APK from a delta (yalp_type 3 only) and returns whether the caller must stop. It
     * returns true when nothing more should happen: the bean failed, or the hash check failed. It
     * returns false when the restored APK passed its hash check, so installAfterDownload continues
     * with checkSplitApk. Other yalp types return false at once.
     */
    private boolean checkApkDelta(final DownBean downloadBean) {
        boolean resultFinish = false;
        boolean returnResult = true;
        if(downloadBean.yalp_type == 3){
            LogUtil2.e("DownManager", "checkApkDelta: delta diff enter ");
            // The UI is forced to 100 percent and state 11 while the restore runs.
            sendDownloadProgressBroadcast(downloadBean);
            synchronized (downloadBean) {
                downloadBean.downloadState = 11;//通知状态变化,刷新加载框
            }
            notifyDownloadState(downloadBean);

            GaltenorAppInfo info = InitialData.getInstance(appContext).findAppInfo(-1, 0, downloadBean.packageName);
            if (info != null && info.getDownloadStatus() != 11) {
                LogUtil2.e("DownManager", "checkApkDelta: delta diff enter 1");
                VersionManager.updateDownloadStatus(appContext, info, 11);
            }

            LogUtil2.e("DownManager", "checkApkDelta: delta diff enter DownBean；"+downloadBean);
            LogUtil2.e("DownManager", "checkApkDelta: delta diff enter path；"+info.getPath());
            LogUtil2.e("DownManager", " DELTA SIZE:"+ downloadBean.size+ " file:size:"+new File(downloadBean.filePath).length());
            //记录原始包地址，用于差量还原
            boolean upload = DownloadDbQuery.getInstance().updateField(
                    appContext, String.valueOf(downloadBean.appId),
                    "originalApkFilePath",
                    new File(info.getPath()).isDirectory() ?
                            info.getPath() + "/base.apk" : info.getPath());
            // upload is whether the original APK path, using base.apk inside it when the install
            // path is a directory, was stored in the YAppInfo row. Without it the delta cannot be
            // applied, so the else branch fails the bean permanently.
            String deltaFormPath = null;
            if(upload){
                boolean gzipFailed;
                if(downloadBean.isGzip) {
                    LogUtil2.e("DownManager", "checkApkDelta: delta diff oldfile  de gizp enter filePath:" + downloadBean.filePath);
                    // A gzipped delta is expanded next to the download as
                    // package.versionCode.apk.delta, and YAppInfo is pointed at that file.
                    deltaFormPath = new File(downloadBean.filePath).getParent() + File.separator +
                            downloadBean.packageName + "." + downloadBean.versionCode + ".apk.delta";
                    File gzipFile = new File(downloadBean.filePath);
                    try {
                        GzipUtil.decompress(gzipFile, true);
                        gzipFailed = false;
                    } catch (Exception e) {//解压失败，表示文件错误
                        e.printStackTrace();
                        LogUtil2.e("DownManager", "checkApkDelta: delta diff oldfile  de gizp error ");

                        // A failed decompression sets the error count to 5, so no retry follows.
                        // The partial delta and the download are deleted, and patching still runs
                        // on with gzipFailed set.
                        handleInstallFailure(downloadBean);

                        synchronized (downloadBean) {
                            downloadBean.downloadState = 16;
                            downloadBean.downloadErrorCount = 5;
                        }
                        notifyDownloadState(downloadBean);

                        File deltaForm = new File(deltaFormPath);
                        if( deltaForm.exists()){
                            deltaForm.delete();
                        }

                        if(gzipFile.exists()){
                            gzipFile.delete();
                        }
                        gzipFailed = true;
                    }
                } else {
                    gzipFailed = false;
                }
                YAppInfo yApp_Delta = DownloadDbQuery.getInstance().queryItem(appContext, "appId", String.valueOf(downloadBean.appId));
                // The delta row is given the default APK path as the destination and the installed
                // path as the original, then DeltaPatcher applies it.
                yApp_Delta.destinationApkFilePath = PathUtil.getDefaultApkPath(
                        appContext, yApp_Delta.pkgName);//存放地址
                yApp_Delta.originalApkFilePath = info.getPath();//原始包路径
                if(!StringUtils.isEmpty(deltaFormPath)){
                    yApp_Delta.deltaInfo.filePath = deltaFormPath;
                }
                LogUtil2.e("DownManager", "checkApkDelta: delta diff enter yApp_Delta；"+yApp_Delta);

                boolean oldSuccess = DeltaPatcher.getInstance().apply(appContext.getApplicationContext(), yApp_Delta);
                if(oldSuccess){
                    LogUtil2.e("DownManager","checkApkDelta: delta diff oldfile  success ");
                    // Hash CHECK
                    if (!ShaChecker.isDeltaHashMatch(yApp_Delta.destinationApkFilePath, downloadBean)) {
                        LogUtil2.e("DownManager","checkApkDelta: delta sha CHECK error ");
                        AppExtraBean rs = GamePluginUtils.getAppExtraBean(appContext, downloadBean.packageName, 0);
                        if (!TextUtils.isEmpty(rs.getLastInstallPath()) && new File(rs.getLastInstallPath()).exists()){
                            LogUtil2.e("DownManager","checkApkDelta: delta sha CHECK  error 1");
                            handleInstallFailure(downloadBean);
                            synchronized (downloadBean) {
                                downloadBean.downloadState = 16;
                                downloadBean.downloadErrorCount = 5;
                            }
                            notifyDownloadState(downloadBean);
                        } else {
                            LogUtil2.e("DownManager","checkApkDelta: delta sha CHECK  error 2");
                            handleInstallFailure(downloadBean);
                            synchronized (downloadBean) {
                                downloadBean.downloadState = 12;
                            }
                            notifyDownloadState(downloadBean);
                        }
                    } else {
                        // After a successful restore the result is gzipFailed, so a failed
                        // decompression still stops the install even if patching somehow
                        // succeeded.
                        returnResult = gzipFailed;
                    }
                    // On this path handleInstallFailure copies the yalpDelta value into the app
                    // row, and the status is set back to downloading before returning.
                    handleInstallFailure(downloadBean);
                    VersionManager.updateDownloadStatus(appContext, info, 2);
                    return returnResult;
                }
                //差量还原失败
                LogUtil2.e("DownManager","checkApkDelta: delta diff oldfile  error ");
                AppExtraBean rs = GamePluginUtils.getAppExtraBean(appContext, downloadBean.packageName, 0);
                if (!TextUtils.isEmpty(rs.getLastInstallPath()) && new File(rs.getLastInstallPath()).exists()){
                    LogUtil2.e("DownManager","checkApkDelta: delta diff oldfile  error 1");
                    handleInstallFailure(downloadBean);
                    synchronized (downloadBean) {
                        downloadBean.downloadState = 16;
                        downloadBean.downloadErrorCount = 5;
                    }
                    notifyDownloadState(downloadBean);
                } else {
                    LogUtil2.e("DownManager","checkApkDelta: delta diff oldfile  error 2");
                    handleInstallFailure(downloadBean);
                    synchronized (downloadBean) {
                        downloadBean.downloadState = 12;
                    }
                    notifyDownloadState(downloadBean);
                }
            }
            else{
                LogUtil2.e("DownManager","checkApkDelta: delta diff oldfile  update error 1");
                handleInstallFailure(downloadBean);
                synchronized (downloadBean) {
                    downloadBean.downloadState = 16;
                    downloadBean.downloadErrorCount = 5;
                }
                notifyDownloadState(downloadBean);
            }
            resultFinish = true;
        }
        return resultFinish;
    }

    /**
     * Returns true when the bean was handled here, false when install should continue. A missing
     * YAppInfo row fails the bean permanently. Split URLs that are not all valid send a split
     * check to CustomIntentService and mark state 13. All URLs valid returns false.
     */
    private boolean checkSplitApk(DownBean downloadBean) {
        boolean returnFinish = true;
        YAppInfo item = DownloadDbQuery.getInstance().queryItem(appContext, "appId", String.valueOf(downloadBean.appId));
        if(item != null) {
            if (!item.allSplitUrlsValid()) {
                LogUtil2.d("DownManager", "checkSplitApk 0 split downloadBean: " + downloadBean + " versionCode: " + downloadBean.versionCode);
                Intent intent = new Intent();
                intent.putExtra("version", downloadBean.versionCode);
                intent.putExtra("appId", downloadBean.appId);
                intent.putExtra("libName", downloadBean.packageName);
                intent.setAction(appContext.getPackageName() + ".download.check.check.split");
                intent.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));
                try {
                    appContext.startService(intent);
                } catch (Exception e) {
                }
                synchronized (downloadBean) {

                    downloadBean.downloadState = 13;
                }
                notifyDownloadState(downloadBean);
                LogUtil2.d("DownManager", "checkSplitApk 1 split downloadBean: " + downloadBean + " versionCode: " + downloadBean.versionCode);
            } else {
                returnFinish = false;
            }
        }else {
            LogUtil2.e("DownManager", "checkSplitApk : delta split  queryItem error 1");
            handleInstallFailure(downloadBean);
            synchronized (downloadBean) {
                downloadBean.downloadState = 16;
                downloadBean.downloadErrorCount = 5;
            }
            notifyDownloadState(downloadBean);
        }
        return returnFinish;
    }

    /**
     * Asks CustomIntentService whether the package needs obb files, using the version read from
     * the APK. For a restored delta this is the default APK path, not the downloaded delta file.
     * Marks state 13 and broadcasts it.
     */
    private void checkNeedObb(DownBean downloadBean) {
        boolean isFlagJ = AppConfig.isFlagJ(appContext);
        Intent intent = new Intent();
        VersionBean version = null;

        if (isFlagJ && downloadBean.yalp_type == 3) {
            //差量还原后的安装包取版本信息
            String defaultApkPath = PathUtil.getDefaultApkPath(appContext, downloadBean.packageName);
            version = GSUtil.getVersionBean(appContext, defaultApkPath);
        }else {
            version = GSUtil.getVersionBean(appContext, downloadBean.filePath);
        }
        // An all-empty version means the APK could not be read. This is only logged, and the check
        // is still sent with version 0.
        if (TextUtils.isEmpty(version.getPackageName()) && TextUtils.isEmpty(version.getVesionname())
                && version.getVersioncode() == 0) {
            JSONObject object = new JSONObject();
            try {
                object.put("pkg", downloadBean.packageName);
                object.put("url", downloadBean.downloadUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil2.d("DownManager", "checkNeedObb: failed to open Zip archive " + object);

        }
        // appId is only sent for JSON-mode delta and split APKs.
        if(isFlagJ && (downloadBean.yalp_type == 4 || downloadBean.yalp_type == 3)){
                intent.putExtra("appId", downloadBean.appId);
        }
        intent.putExtra("version", version.getVersioncode());
        intent.putExtra("libName", downloadBean.packageName);
        intent.putExtra("from", "base_source");

        GaltenorAppInfo info = AppRepository.getInstance(appContext)
            .getAppByPackage(downloadBean.packageName);
        if (info != null) {
            // When the app row exists, the intent also marks that sources are not being updated
            // and whether this download was an update.
            intent.putExtra("updateSource", false);
            intent.putExtra("downloadForUpdate", info.downloadForUpdate);
        }

        intent.setAction(appContext.getPackageName() + ".download.check.check.obb");
        intent.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));
        try {
            appContext.startService(intent);
        } catch (Exception e) {
        }
        synchronized (downloadBean) {
            downloadBean.downloadState = 13;
        }
        notifyDownloadState(downloadBean);
        LogUtil2.d("DownManager", "checkNeedObb downloadBean: " + downloadBean + " versionByPath: " + version);
    }

    private void installGMS(DownBean downloadBean) {
        Log.d("DownManager", String.format("DownManager/installGMS:thread(%s) downloadBean(%s)",
            Thread.currentThread().getName(), downloadBean));
        // Plugin install only reports the state on the plugin state channel, and the file is only
        // inspected for the log.
        File plugin = new File(downloadBean.filePath);
        Log.d("DownManager", String.format("DownManager/installGMS:thread(%s) file(%s) exist(%s) length(%s)",
            Thread.currentThread().getName(), plugin.getAbsolutePath(),
            plugin.exists(), plugin.length()));
        Bundle progressBundle = new Bundle();
        progressBundle.putInt("state", downloadBean.downloadState);
        progressBundle.putInt("index", downloadBean.index);
        Intent intent = new Intent(appContext.getPackageName() + ".action.plugin.state");
        intent.putExtra("bundle", progressBundle);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * Merges a downloaded obb patch into its target obb. Returns -1 when the same patch md5 is
     * already being merged, -2 when the patch tool fails, -3 when no recorded old obb produced a
     * target with the right md5, and 0 on success with state 1. The patch is applied only to an
     * old file whose stored md5, modification time and actual md5 all match the patch's source.
     */
    private int installGame(DownBean downloadBean) {
        //判断同一包名的另一个obb是否仍在下载
        DownBean genereatingOBB = hasOtherDowning(downloadBean);
        boolean hasGenereatingOBB = genereatingOBB != null;
        // A sibling obb still downloading takes this file's size as its offPost, and the
        // generating state and mock progress are left for the sibling.
        if(hasGenereatingOBB){
            genereatingOBB.offPost = downloadBean.size;
        }
        if(!hasGenereatingOBB) {
            downloadBean.downloadState = 11;
            notifyDownloadState(downloadBean);
        }
        //正在合成记录存在，等待其生成
        if (generatingMd5s.containsKey(downloadBean.md5)) {
            LogUtil2.d("DownManager", "installGame: loading generate " + downloadBean.filePath);
            return -1;
        }
        GaltenorAppInfo info = InitialData.getInstance(appContext).findAppInfo(-1, 0, downloadBean.packageName);
        if (!hasGenereatingOBB &&
                info != null && info.getDownloadStatus() != 11) {
            VersionManager.updateDownloadStatus(appContext, info, 11);
        }
        // Both static maps mark the merge as running before the long patch step, so concurrent
        // completions see it.
        generatingMd5s.put(downloadBean.md5, 1);
        Set<String> names = generatingPackages.get(downloadBean.packageName);
        if (names == null) {
            names = new HashSet<>();
            generatingPackages.put(downloadBean.packageName, names);
        }
        names.add(downloadBean.name);
        LogUtil2.d("DownManager", "installGame: generate add  " + downloadBean.name);
        if (!hasGenereatingOBB) {
            scheduleMockProgress(downloadBean);
        }
        String newObb = null;
        AppExtraBean rs = GamePluginUtils.getAppExtraBean(appContext, downloadBean.packageName, 0);
        File obb = new File(downloadBean.filePath);
        GamePluginUtils.saveObbInfo(appContext, obb, downloadBean.packageName, 0, downloadBean.md5, null);
        boolean newSuccess = false;
        LogUtil2.d("DownManager", "installGame: " + rs.getObbInfoJson());
        // Every recorded obb is inspected. A file whose md5 matches the target is deleted after a
        // good merge and becomes newObb.
        if (rs.getObbInfoJson() != null) {
            Iterator<String> iterator = rs.getObbInfoJson().keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject jo = rs.getObbInfoJson().optJSONObject(key);
                File oldFile = new File(key);
                String md5 = jo.optString("");
                PatchDownBean patchBean = (PatchDownBean) downloadBean;
                //旧文件md5与补丁要求一致时，合并补丁
                if (TextUtils.equals(md5, patchBean.oldMd5)) {
                    // The recorded modification time must match as well, so an old obb changed
                    // since it was recorded is not patched even if its md5 happens to match.
                    if (oldFile.exists() && oldFile.lastModified() == jo.optLong("lastModified")
                            && TextUtils.equals(FileUtil.getFileMd5(key), patchBean.oldMd5)) {
                        int obbState = PatcherInstall.applyPatch(downloadBean.filePath, key, patchBean.targetObb.filePath);
                        if (obbState != 0) {
                            Log.e("DownManager", "installGame: diff error " + obbState + "\t" + key);
                            return -2;
                        }
                        String fileSrcMd5 = FileUtil.getFileMd5(patchBean.targetObb.filePath);
                        // Success requires the merged target's md5 to equal the expected target
                        // md5. Only then is the patch file deleted.
                        if (TextUtils.equals(fileSrcMd5, patchBean.targetObb.md5)) {
                            FileUtil.deleteFile(downloadBean.filePath);
                            newSuccess = true;
                        } else {
                            Log.d("DownManager", "installGame: diff error  " + fileSrcMd5 + "\t" + patchBean.targetObb.md5);
                        }
                    }
                    newObb = key;
                }
            }
        }
        // The merge markers are removed before the result is judged, so a failed merge can be
        // tried again.
        if (generatingMd5s.containsKey(downloadBean.md5)) {
            generatingMd5s.remove(downloadBean.md5);

            Set<String> set = generatingPackages.get(downloadBean.packageName);
            if (set != null) {
                set.remove(downloadBean.name);
                LogUtil2.d("DownManager", "installGame: generate remove  " + downloadBean.name);
            }
        }
        // On failure, an existing previous install makes the bean final (16 with count 5, so no
        // retry). Without one the state is 12.
        if (!newSuccess) {
            Log.e("DownManager", "installGame: diff oldfile  error " + newObb);
            if (!TextUtils.isEmpty(rs.getLastInstallPath()) && new File(rs.getLastInstallPath()).exists()){
                synchronized (downloadBean) {
                    downloadBean.downloadState = 16;
                    downloadBean.downloadErrorCount = 5;
                }
                notifyDownloadState(downloadBean);
            } else {
                synchronized (downloadBean) {
                    downloadBean.downloadState = 12;
                }
                notifyDownloadState(downloadBean);
            }
            return -3;
        }
        synchronized (downloadBean) {
            downloadBean.downloadState = 1;
            return 0;
        }
    }

    /**
     * 检查所有插件项是否下载完成，完成后统计总大小并上报
     */
    private void capturePluginDownload() {
        Log.e("DownManager", String.format("DownManager/capturePluginDownload:CHECK_DOWNLOAD thread(%s)",
            Thread.currentThread().getName()));
        boolean pluginDownloadComplete = true;
        long totalSize = 0;
        // Sums the sizes of the plugin beans in iteration order and stops at the first one that is
        // not finished. Only when all are finished does it report completion with the total.
        Iterator<Map.Entry<String, DownBean>> iterator = pluginDownloadMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownBean> next = iterator.next();
            DownBean bean = next.getValue();
            totalSize += bean.size;
            LogUtil2.d("DownManager", "reportPluginStatistic: " + next.getValue());
            if (bean.downloadState != 1) {
                pluginDownloadComplete = false;
                break;
            }
        }

        Log.e("DownManager", String.format("DownManager/capturePluginDownload:CHECK_DOWNLOAD pluginDownloadComplete(%s)",
            pluginDownloadComplete));

        if (pluginDownloadComplete) {
            onPluginDownloadCompleted(totalSize);
        }
    }

    /**
     * 插件下载完成，计算下载速度并上报
     */
    private void onPluginDownloadCompleted(final long pTotalSize) {
        // Prefers the bytes counted during the window over the summed sizes. The speed is KiB/s,
        // or a negative code: -1 for no size, -2 for no start time, and -3 when the elapsed time
        // is zero.
        long totalSize = pTotalSize;
        StatisticsManager2.getInstance().reportPluginDownloadComplete(appContext);
        totalSize = pluginTotalSize > 0 ? pluginTotalSize : totalSize;
        long downloadSpeed = -3;
        if (totalSize > 0) {
            if (pluginStartTime > 0) {
                long totalTime = System.currentTimeMillis() - pluginStartTime;
                if (totalTime != 0) {
                    // Example: 10485760 bytes in 5000 ms gives 10485760 * 1000 / 5000 / 1024 =
                    // 2048 KiB/s. The long division truncates at each step.
                    downloadSpeed = totalSize * 1000 / totalTime / 1024;
                    LogUtil2.d("DownManager", "onPluginDownloadCompleted downloadSize = " + totalSize + ", totalTime = " + totalTime + ", downloadSpeed = " + downloadSpeed);
                }
            } else {
                downloadSpeed = -2;
            }
        } else {
            downloadSpeed = -1;
        }
        LogUtil2.d("DownManager", "onPluginDownloadCompleted final totalSize = " + pTotalSize + ", mPluginTotalSize = " +
                pluginTotalSize + ", totalTime = " + (System.currentTimeMillis() - pluginStartTime) +
                ", downloadSpeed = " + downloadSpeed);
        BiUploadHelper.getInstance().reportPluginDownloadState(appContext, true, false, null, null, (int) downloadSpeed);
        Intent intent = new Intent(appContext.getPackageName() + ".action_plugin_download_completed");
        appContext.sendBroadcast(intent);
    }

    /**
     * Reports the bean as 100 percent (position equal to size) without throttling, before the
     * delta restore begins.
     */
    private void sendDownloadProgressBroadcast(DownBean downloadBean) {
        Intent intent = new Intent();
        intent.setAction(appContext.getPackageName() + ".download.notify.progress");
        Bundle progressBundle = new Bundle();
        progressBundle.putInt("index", downloadBean.index);
        progressBundle.putLong("size", downloadBean.size);
        progressBundle.putString("pkg", downloadBean.packageName);
        progressBundle.putInt("type", downloadBean.type);
        progressBundle.putLong("currnetPos", downloadBean.size);
        intent.putExtra("bundle", progressBundle);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    private void handleInstallFailure(DownBean downloadBean) {
        // Copies the yalpDelta value of the in-memory app info to the stored app row inside a
        // transaction. The row is read again by package so concurrent changes to other fields are
        // kept.
        final GaltenorAppInfo appInfo = InitialData.getInstance(appContext).findAppInfo(-1, 0, downloadBean.packageName);
        JSONObject yalpDelta = new JSONObject();
        try {
            LogUtil2.d("DownManager", "delta diff set delta status");
            yalpDelta.put("", "not_has");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppRepository.getInstance(appContext).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo info = AppRepository.getInstance(appContext)
                    .getAppByPackage(appInfo.getAppPackageName());
                if (info != null) {
                    info.yalpDelta = appInfo.yalpDelta;
                    AppRepository.getInstance(appContext).updateApp(info);
                }
            }
        });
    }

    /**
     * 通知安装差量还原后的安装包
     */
    public static void sendInstall(YAppInfo yAppInfo, boolean isSplitApk) {
        // Static entry for a restored delta APK. It broadcasts state 13 for the package, sets the
        // destination to the default APK path, then hands the APK to SmtServService or mocks the
        // install, depending on the main type.
        Intent intent = new Intent();
        intent.setAction(appContext.getPackageName() + ".download.notify.state");

        Bundle bundle = new Bundle();
        bundle.putInt("index", 1);
        bundle.putInt("state", 13);
        bundle.putInt("errorCount", 0);
        bundle.putString("pkg", yAppInfo.pkgName);
        bundle.putInt("type", 3);

        intent.putExtra("bundle", bundle);

        LogUtil2.d("DownManager", "sendInstall notifyStateChange bundle: " + bundle);

        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

        //主类型
        int mainType = GameTypeHelper.getInstance().getMainType(yAppInfo.pkgName);
        LogUtil2.d("DownManager", "sendInstall handleInstallGame: " + mainType);

        yAppInfo.destinationApkFilePath = PathUtil.getDefaultApkPath(appContext, yAppInfo.pkgName);

        // Bits 4 to 7 of the main type decide the route. Anything other than 0x10 goes to the
        // install service, and 0x10 gets GSUtil.mockInstalledGame.
        if ((mainType & 0xf0) != 16) {
            LogUtil2.d("DownManager", "sendInstall notifyStateChange install service");
            Intent install = new Intent("com.galtenor.kxqp.action.installDownApps");
            install.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            LogUtil2.d("DownManager", "yalp addApps(): ");
            Bundle bundleSmt = new Bundle();
            bundleSmt.putBoolean("is_split_apk", isSplitApk);
            bundleSmt.putString("pkg", yAppInfo.pkgName);
            bundleSmt.putString("apkPath",  yAppInfo.destinationApkFilePath);
            bundleSmt.putInt("installType", 1);
            bundleSmt.putInt("sourceType", 3);
            bundleSmt.putInt("position", 11);
            install.putExtra("bundle", bundleSmt);
            LogUtil2.d("DownManager", "sendInstall notifyStateChange install service 1" );
            try {
                appContext.startService(install);
            } catch (Exception e) {
            }
        } else {
            GSUtil.mockInstalledGame(appContext, yAppInfo.pkgName, yAppInfo.destinationApkFilePath);
        }
    }

    //交给安装服务安装下载好的游戏
    private void handleInstallGame(DownBean downloadBean) {
        //主类型
        int mainType = GameTypeHelper.getInstance().getMainType(downloadBean.packageName);
        // Hands a finished game to SmtServService as an install request, or mocks the install for
        // main type 0x10 in bits 4 to 7.
        LogUtil2.d("DownManager", "handleInstallGame: " + mainType);

        String apkPath = "";
        // A JSON-mode delta (yalp_type 3) installs the base.apk beside the downloaded file rather
        // than the download itself.
        if (AppConfig.isFlagJ(appContext) && downloadBean.yalp_type == 3) {
            File file = new File(downloadBean.filePath);
            apkPath = file.getParent() + File.separator + "base.apk";
            LogUtil2.d("DownManager", "handleInstallGame: apkPath" + apkPath);
        } else {
            apkPath = downloadBean.filePath;
        }

        if ((mainType & 0xf0) != 16) {
            Intent install = new Intent("com.galtenor.kxqp.action.installDownApps");
            install.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            LogUtil2.d("DownManager", "addApps(): " + downloadBean);
            Bundle bundle = new Bundle();
            bundle.putString("pkg", downloadBean.packageName);
            bundle.putString("apkPath", apkPath);
            LogUtil2.d("DownManager", "handleInstallGame: apkPath" + apkPath);
            bundle.putInt("installType", 1);
            bundle.putInt("sourceType", downloadBean.type);
            bundle.putString("downloadSource", downloadBean.downloadSource);
            // The BI upload info travels with the install request only when the bean has it.
            if (downloadBean.mBiAppUploadInfo != null) {
                bundle.putParcelable("biAppUploadInfo", downloadBean.mBiAppUploadInfo);
            }
            bundle.putInt("position", 11);
            install.putExtra("bundle", bundle);
            try {
                appContext.startService(install);
            } catch (Exception e) {
                Log.e("DownManager", "handleInstallGame(): exception " + downloadBean);
                e.printStackTrace();
            }
        } else {
            LogUtil2.d("DownManager", "handleInstallGame(): mockGame " + downloadBean);
            GSUtil.mockInstalledGame(appContext, downloadBean.packageName, downloadBean.filePath);
        }
    }


    /**
     * Broadcasts a placeholder progress for the generating state, then sets an alarm that has
     * CustomIntentService keep mocking progress. It reports 1 of 100 while a merge for the md5 is
     * running, otherwise 100 of 100.
     */
    private void scheduleMockProgress(DownBean downloadBean) {
        Intent intent = new Intent();
        intent.setAction(appContext.getPackageName() + ".download.notify.progress");
        Bundle progressBundle = new Bundle();
        progressBundle.putInt("index", downloadBean.index);
        long currentPos = 100;
        progressBundle.putLong("size", 100);
        progressBundle.putString("pkg", downloadBean.packageName);
        progressBundle.putInt("type", downloadBean.type);
        int progress;
        if (generatingMd5s.containsKey(downloadBean.md5)) {
            progress = 2;
            currentPos = 1;
        } else {
            progress = 1;
        }
        progressBundle.putLong("currnetPos", currentPos);
        intent.putExtra("bundle", progressBundle);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        progressBundle.putString("", getClass().getSimpleName());
        Intent mockIntent = new Intent(appContext.getPackageName() + ".mock.progress");
        mockIntent.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));
        mockIntent.putExtra("bundle", progressBundle);
        // Request code 0 and an equal intent resolve to the same PendingIntent, so cancel followed
        // by set replaces any earlier mock alarm instead of stacking them.
        PendingIntent pendingIntent = PendingIntent.getService(appContext, 0, mockIntent, 0);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // progress is only ever 1 or 2 here, so the alarm always fires one second later.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + (progress < 80 ? 1000L : 4000L), pendingIntent);
    }

    /**
     * 重新下载
     */
    private void reDownloadBean(DownBean downloadBean, int redownIndex) {
        // Runs on the worker thread from MSG_REDOWNLOAD_. A valid segment index keeps every
        // position, so only that segment's task is restarted. Any other index rewinds all segments
        // to their range starts and resets the chunk counter. The bean is then saved and
        // restarted.
        if (downloadBean == null) {
            return;
        }
        Log.e("DownManager", String.format("DownManager/reDownloadBean:CHECK_DOWNLOAD thread(%s) downIndex(%s),downloadBean(%s)",
            Thread.currentThread().getName(), redownIndex, downloadBean));
        synchronized (downloadBean) {
            final int threadNum = downloadBean.threadNum;
            if (redownIndex >= 0 && redownIndex < threadNum) {
                Log.e("DownManager", String.format("DownManager/reDownloadBean:CHECK_DOWNLOAD thread(%s) downloadBean(%s)",
                    Thread.currentThread().getName(), downloadBean));
            } else {
                // Rewinding rebuilds each start from the previous segment's end. Example: ends
                // 999, 1999, 2999 give starts 0, 1000, 2000.
                for (int index = 0; index < threadNum; index++) {
                    if (index == 0) {
                        downloadBean.startPos[index] = 0;
                    } else {
                        downloadBean.startPos[index] = downloadBean.endPos[index - 1] + 1;
                    }
                }
                downloadBean.count = 0;
            }
            downloadBean.downloadState = 2;
        }
        String filePath = downloadBean.filePath;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            File parent = file.getParentFile();
            // The parent directory is recreated so the tasks can create the file, which may have
            // been deleted by the retry.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The saved bean is what later resumes use. startDownload finds this same object
            // registered, so it passes the duplicate guard.
            JsonUtil.saveDownBean(downloadBean, appContext);
            Log.e("DownManager", "reDownloadBean CHECK_DOWNLOAD  downLoad06");
            startDownload(downloadBean);
        }
    }


    /**
     * Runs the toggle on the io pool. A bean that is downloading is paused, and every other state,
     * including unknown ids that read as 0, goes to resumeDownload.
     */
    public void switchDownloadState(final String downloadId, final int substate) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(downloadId)) {
                    return;
                }
                int downloadState = getDownloadState(downloadId);
                Log.e("DownManager", String.format("DownManager/switchState: CHECK_DOWNLOAD thread(%s) downloadId(%s) downloadState(%s)",
                    Thread.currentThread().getName(), downloadId, downloadState));
                if (downloadState == 2) {
                    pauseDownload(downloadId, substate);
                } else {
                    resumeDownload(downloadId);
                }
            }
        });
    }

    /**
     * 切换到指定的下载状态：暂停或继续
     */
    public void switchState(String downloadId, int state, int substate) {

        LogUtil2.d("DownManager", "switchState downloadId downloadId: " + downloadId + " current state: " + state);
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        // No-op when the bean is already in the requested state. Only pause (4) and resume (2) are
        // handled, and other states are ignored.
        if (getDownloadState(downloadId) == state) {
            return;
        }
        LogUtil2.d("DownManager", "switchState downloadId downloadId: " + downloadId + " new state: " + state);
        switch (state) {
            case 4:
                pauseDownload(downloadId, substate);
                break;
            case 2:
                resumeDownload(downloadId);
                break;
        }
    }

    /**
     * 根据应用信息恢复未完成的下载任务
     */
    public void resumeDownloadTask(final String downloadId) {
        // Rebuilds downloads from the app's database row on the io pool, with one branch per
        // missing piece: base APK, yalp splits, obb files or resource archive. Apps that match
        // none are only logged.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo appInfo = AppRepository.getInstance(appContext)
                    .getAppByPackage(downloadId);
                if (appInfo != null) {
                    Log.e("DownManager", "CHECK_DOWNLOAD resumeNewDownloadToTaskMainlandPauseHandle  ===appInfo===  " + appInfo);
                    // Game types 7 and 1 that are neither finished nor at state 0 and still need
                    // their split download rebuild the base APK bean, unless the package is
                    // already being downloaded.
                    if ((TextUtils.equals(appInfo.gameType, String.valueOf(7))
                        || TextUtils.equals(appInfo.gameType, String.valueOf(1)))
                        && (appInfo.downloadStatus != 1 && appInfo.downloadStatus != 0)
                        && SplitApkHelper.needsSplitDownload(appInfo)
                        && appInfo.isDownloadUnfinished()) {
                        if (!checkPlayDownloadLegal(downloadId, null)) return;
                        List<DownBean> downList = new ArrayList<>();

                        // downloadFirst tells createDownBean whether progress is still zero.
                        boolean downloadFirst = appInfo.getDownloadProgress() == 0;
                        DownBean downBean = DownloadBeanUtil.createDownBean(
                                appContext, appInfo.getAppName(), downloadId, 3, "",
                                downloadFirst);
                        // A saved path inside this app's package directory is kept. A path outside
                        // it is replaced by the default APK path, and a path containing the
                        // replacement package name is left to createDownBean.
                        if (!TextUtils.isEmpty(appInfo.getPath()) && !appInfo.getPath().contains(GamePluginUtils.getReplacementPackageName(appContext))) {
                            downBean.filePath = appInfo.getPath();
                            if (downBean.filePath != null && !downBean.filePath.contains(appContext.getPackageName())) {
                                downBean.filePath = PathUtil.getApkPath(appContext, downloadId);
                            }
                        }
                        Log.e("DownManager", String.format("resumeNewDownloadToTaskMainlandPauseHandle:thread(%s) name(%s)",
                            Thread.currentThread().getName(), appInfo.getAppName()));
                        downList.add(downBean);

                        DownloadBeanUtil.updateDownloadPaths(appContext, downList);
                        List<DownBean> downLoadList = new ArrayList<>();
                        for (DownBean downloadBean : downList) {
                            if (!StringUtils.isEmpty(downloadBean.packageName) && !StringUtils.isEmpty(downloadBean.downloadUrl)) {
                                downLoadList.add(downloadBean);
                            } else {
                                Log.e("DownManager", "CHECK_DOWNLOAD resumeNewDownloadToTaskMainlandPauseHandle failed bean : " + downloadBean);
                            }
                        }
                        Log.e("DownManager", "CHECK_DOWNLOAD resumeNewDownloadToTaskMainlandPauseHandle downList.size() " + downLoadList.size());
                        if (downLoadList.size() > 0) {
                            Log.e("DownManager", "CHECK_DOWNLOAD resumeNewDownloadToTaskMainlandPauseHandle downLoadList05");

                            // Beans are queued through checkDownloads, so one that is still
                            // registered is skipped there.
                            checkDownloads(downLoadList);
                        } else {
                            String basApkFile = PathUtil.getBaseApkPathOrDefault(appContext, appInfo.getPath(), appInfo.getPath());
                            Log.e("DownManager", "CHECK_DOWNLOAD resumeNewDownloadToTaskMainlandPauseHandle need update status baseApkPath = " + basApkFile);
                            if (!TextUtils.isEmpty(basApkFile)) {
                                File needDownLoadFile = new File(basApkFile);
                                Log.e("DownManager", "CHECK_DOWNLOAD resumeNewDownloadToTaskMainlandPauseHandle need update status exists = " + needDownLoadFile.exists() + ", length = " + needDownLoadFile.length()
                                    + ", getAppSize = " + appInfo.getAppSize() + ",baseApkPath = " + basApkFile);
                                // With nothing to download, a base APK whose length equals the app
                                // size is marked finished. Any other length shows an error toast.
                                if (needDownLoadFile.length() == appInfo.getAppSize()) {
                                    appInfo.setDownloadStatus(1);
                                    AppRepository.getInstance(appContext).updateApp(appInfo);
                                } else {
                                    ToastUtil.showToast(appContext, "下载出现异常", Toast.LENGTH_LONG);
                                }
                            }
                        }
                        return;
                    }
                    // Lost yalp splits are not downloaded here. CustomIntentService re-checks them
                    // from the base APK recorded for the package, with ignoreFile set.
                    if (SplitApkHelper.fromServer && appInfo.loseYalpSplit() && appInfo.isDownloadUnfinished()) {
                        Log.e("DownManager", " resumeNewDownloadToTaskMainlandPauseHandle: splitLose " + downloadId + "\t" + appInfo.getGameType());
                        AppDownLoadInfoBean appDownLoadInfoBean = AppDownLoadInfoDbUtil.getInstance().queryItem(appContext,
                            downloadId);
                        Log.e("DownManager", "CHECK_DOWNLOAD resumeNewDownloadToTaskMainlandPauseHandle appDownLoadInfoBean " + appDownLoadInfoBean);
                        if (appDownLoadInfoBean != null && !appDownLoadInfoBean.baseIsEmpty() && !StringUtils.isEmpty(appDownLoadInfoBean.mBase.filePath)) {
                            int versionByPath = GSUtil.getVersionCode(appContext, appDownLoadInfoBean.mBase.filePath);
                            Intent intent = new Intent();
                            intent.putExtra("version", Long.valueOf(versionByPath));
                            intent.putExtra("libName", downloadId);
                            intent.putExtra("ignoreFile", true);
                            intent.putExtra("appId", appInfo.appId);
                            intent.putExtra("filePath", appDownLoadInfoBean.mBase.filePath);
                            intent.setAction(appContext.getPackageName() + ".download.check.check.split");
                            intent.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));

                            appContext.startService(intent);

                            Log.e("DownManager", "CHECK_DOWNLOAD resumeNewDownloadToTaskMainlandPauseHandle CustomIntentService.CHECK_SPLIT_FILE");
                        } else {
                            Log.e("DownManager", "CHECK_DOWNLOAD noting");
                        }
                    } else if (appInfo.loseObb() && appInfo.isDownloadUnfinished()) {
                        // needObb ends up true only when the main obb name is missing. A patch obb
                        // name alone also clears it, so the service check below runs only when
                        // neither obb name is known.
                        boolean needObb;
                        List<DownBean> downList = new ArrayList<>();
                        String mainObb = appInfo.getMainObb();
                        int pathVCode = GSUtil.getVersionCode(appContext, appInfo.getPath());
                        // The literal text "null" counts as a missing obb name.
                        if (!TextUtils.isEmpty(mainObb) && !TextUtils.equals(mainObb, "null")) {
                            if (checkPlayDownloadLegal(mainObb, null)) {
                                DownBean mainObbBean = DownloadBeanUtil.createPackageDownBean(
                                    appContext, appInfo.getAppName(), mainObb, downloadId, pathVCode);
                                downList.add(mainObbBean);
                            }
                            needObb = false;
                        } else {
                            needObb = true;
                        }
                        String patchObb = appInfo.getPatchObb();
                        if (!TextUtils.isEmpty(patchObb) && !TextUtils.equals(patchObb, "null")) {
                            if (checkPlayDownloadLegal(patchObb, null)) {
                                DownBean patchObbBean = DownloadBeanUtil.createPackageDownBean(
                                    appContext, appInfo.getAppName(), patchObb, downloadId, pathVCode);
                                downList.add(patchObbBean);
                            }
                            needObb = false;
                        }
                        Log.e("DownManager", "CHECK_DOWNLOAD obbLose "+needObb+" versionCode "+pathVCode);
                        // With no obb names but a readable APK version, the service is asked to
                        // work out the obb files, and the method returns.
                        if (needObb && pathVCode > 0) {
                            Log.d("DownManager", "resumeNewDownloadToTaskMainlandPauseHandle: obbLose " + downloadId + "\t" + appInfo.getGameType());
                            Intent intent = new Intent();
                            intent.putExtra("version", Long.valueOf(pathVCode));
                            intent.putExtra("libName", downloadId);
                            intent.putExtra("ignoreFile", true);
                            intent.setAction(appContext.getPackageName() + ".download.check.check.obb");
                            intent.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));

                            appContext.startService(intent);
                            Log.e("DownManager", "CHECK_DOWNLOAD CustomIntentService.CHECK_OBB_FILE return");
                            return;
                        }
                        DownloadBeanUtil.updateDownloadPaths(appContext, downList);
                        List<DownBean> downLoadList = new ArrayList<>();
                        for (DownBean downloadBean : downList) {
                            if (!StringUtils.isEmpty(downloadBean.packageName) && !StringUtils.isEmpty(downloadBean.downloadUrl)) {
                                downLoadList.add(downloadBean);
                            }
                        }
                        if (downLoadList.size() > 0) {
                            Log.e("DownManager", "CHECK_DOWNLOAD resumeNewDownloadToTaskMainlandPauseHandle downLoadList06");
                            checkDownloads(downLoadList);
                        }
                    }else if(appInfo.loseResources() && appInfo.isDownloadUnfinished()){
                        //开始下载资源文件
                        ResourcesDownloadInfo downloadInfo = JsonUtil.parseResourcesDownloadInfo(appInfo.resourcesDownload);
                        Log.e("DownManager", "CHECK_DOWNLOAD resourcesInfo "+downloadInfo);
                        // Resources are rebuilt only from JSON info that has a URL and a positive
                        // size.
                        if(downloadInfo != null
                            && !TextUtils.isEmpty(downloadInfo.url) && downloadInfo.size > 0){
                            DownBean downBean = new DownBean();
                            downBean.appName = appInfo.appName;
                            downBean.downloadUrl = downloadInfo.url;
                            downBean.name = GameResources.buildCacheKey(appInfo);
                            downBean.packageName = appInfo.getAppPackageName();
                            downBean.type = 9;
                            downBean.size = downloadInfo.size;
                            downBean.md5 = downloadInfo.md5;

                            String path = appInfo.getPath();
                            // The archive goes in a resources folder beside the APK, or under the
                            // default APK directory when the saved path lies outside this app's
                            // package.
                            if(path == null || !path.contains(appContext.getPackageName())){
                                path = PathUtil.getApkPath(appContext, appInfo.getAppPackageName());
                            }
                            File file = new File(path);
                            if(file.isFile()){
                                path = file.getParent();
                            }
                            downBean.filePath = path + File.separator + "resources" + File.separator + "resources.zip";
                            if(!new File(path + File.separator + "resources").exists()){
                                new File(path + File.separator + "resources").mkdirs();
                            }
                            //删除大小不对的已下载文件
                            File zipFile = new File(downBean.filePath);
                            // A leftover archive larger than the expected size cannot be resumed,
                            // so it is deleted. A smaller one is kept for resuming.
                            if(zipFile.exists() && new File(downBean.filePath).length() > downBean.size){
                                LogUtil2.e("DownManager", "resumeNewDownloadToTaskMainlandPauseHandle loseResources called with: thread = 【"
                                        + Thread.currentThread() + "】, delete file  = "+downBean.filePath);
                                zipFile.delete();
                            }

                            downBean.versionCode = 1;
                            downBean.downloadSource = "";
                            // splitDownloadRange fills the segment arrays, which startDownload
                            // requires.
                            GSUtil.splitDownloadRange(downBean);
                            ArrayList<DownBean> downBeanArrayList = new ArrayList<>();
                            downBeanArrayList.add(downBean);

                            DownloadBeanUtil.hasUpdatedFiles(appContext, downBeanArrayList);
                            LogUtil2.e("DownManager", "resumeNewDownloadToTaskMainlandPauseHandle loseResources called with: thread = 【"
                                + Thread.currentThread() + "】, downBean = "+downBean);

                            Log.e("DownManager", "resumeNewDownloadToTaskMainlandPauseHandle CHECK_DOWNLOAD  downLoad07");
                            // Resource beans start directly, not through checkDownloads, so this
                            // runs on the io thread.
                            DownManager.getInstance(appContext).startDownload(downBean);

                        }
                    } else {
                        Log.e("DownManager", String.format("resumeNewDownloadToTaskMainlandPauseHandle:thread(%s) not resumed pkg(%s), appInfo(%s)",
                            Thread.currentThread().getName(), downloadId, appInfo));
                    }
                }
            }
        });
    }

    /**
     * 该包是否在下载中
     */
    public boolean isInQueue(String pkg) {
        // True only for a registered bean whose name equals the given string and whose state is
        // downloading. A paused bean does not count.
        for (String key : downloadBeanMap.keySet()) {
            LogUtil2.d("DownManager", "checkInQueue name: " + pkg + " key: " + key);
            if (TextUtils.equals(key, pkg) && downloadBeanMap.get(key).downloadState == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * 验证游戏包开始下载的合理性
     */
    public boolean checkPlayDownloadLegal(String pkg, GaltenorAppInfo appInfo) {
        // A download is refused when the name is empty or already downloading. When app info is
        // given, it is also refused unless AppUpdateChecker reports an update, and for assisted
        // (GMS) packages.
        LogUtil2.d("DownManager", "checkPlayDownloadLegal pkg: " + pkg);
        if (StringUtils.isEmpty(pkg)) {
            return false;
        }
        boolean isLegal = !isInQueue(pkg);
        LogUtil2.d("DownManager", "checkPlayDownloadLegal isLegal1: " + isLegal);
        if (appInfo != null) {
            boolean update = AppUpdateChecker.checkApkUpdate(appContext, pkg).update;
            if (!update) {
                isLegal = false;
                LogUtil2.d("DownManager", "checkPlayDownloadLegal isLegal2: " + pkg);
            }
            if (isLegal) {
                boolean isGmsPackage = PluginUtil.isAssistedPackage(pkg);
                isLegal = !isGmsPackage;
            }
        }
        return isLegal;
    }

    /**
     * Returns 0 for an empty or unknown id, which callers treat as not downloading.
     */
    public int getDownloadState(String downloadId) {
        if (TextUtils.isEmpty(downloadId)) {
            return 0;
        }
        DownBean downloadBean = downloadBeanMap.get(downloadId);
        if (downloadBean == null) {
            return 0;
        }
        return downloadBean.downloadState;
    }

    /**
     * Removes segment tasks from the pool and from taskMap, either every segment (index -1) or
     * just one. The bean itself stays registered.
     */
    private void cancelTasks(DownBean downloadBean, int index) {
        if (index == -1) {
            final int threadNum = downloadBean.threadNum;
            for (int i = 0; i < threadNum; i++) {
                DownloadTask downTask = taskMap.get(downloadBean.name + "-" + i);
                if (downTask != null) {
                    DownloadThreadPool.removeTask(downTask);
                    taskMap.remove(downloadBean.name + "-" + i);
                }
            }
        } else {
            DownloadTask downTask = taskMap.get(downloadBean.name + "-" + index);
            if (downTask != null) {
                DownloadThreadPool.removeTask(downTask);
                taskMap.remove(downloadBean.name + "-" + index);
            }
        }
    }

    /**
     * 取消下载，删除下载任务并移除本地文件
     */
    public void cancelDownload(DownBean downloadBean) {
        // Marks each live task's bean as removed (18), so writeToLocal leaves its loop, then drops
        // the tasks, deletes the file and clears the stored entry, except for downloadable
        // plugins. The file is only deleted when at least one task was registered.
        final int threadNum = downloadBean.threadNum;
        for (int i = 0; i < threadNum; i++) {
            DownloadTask downTask = taskMap.get(downloadBean.name + "-" + i);
            if (downTask != null) {
                downTask.downloadBean.downloadState = 18;
                DownloadThreadPool.removeTask(downTask);
                taskMap.remove(downloadBean.name + "-" + i);

                File file = new File(downTask.downloadBean.filePath);
                if (file.exists()) {
                    file.delete();
                }
                if (!PluginUtil.isDownloadablePlugin(downTask.downloadBean.name)) {
                    LogUtil2.d("DownManager", "1 gyz remove bean:" + downTask.downloadBean);
                    DownloadDatabase.getInstance(appContext).update(downTask.downloadBean.name, downTask.downloadBean.type, "");
                }
            }
        }
        // The bean and its notifications, under both package and name, go away even when no task
        // was running.
        downloadBeanMap.remove(downloadBean.name);
        NotificationHelper.getInstance().cancelProcessNotification(appContext, downloadBean.packageName);
        DownService.removeNotification(appContext, downloadBean.packageName);
        DownService.removeNotification(appContext, downloadBean.name);
    }

    /**
     * Removes a registered bean. A finished bean keeps state 1, and any other is marked removed,
     * so running tasks stop at their next chunk.
     */
    public void removeDownload(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        DownBean downloadBean = downloadBeanMap.get(name);
        Log.e("DownManager", "CHECK_DOWNLOAD gyz remove bean: " + downloadBean);
        if (downloadBean != null) {
            synchronized (downloadBean) {
                if (downloadBean.downloadState != 1) {
                    downloadBean.downloadState = 18;
                }
            }
            clearDownloadRecord(name);
            DownService.removeNotification(appContext, downloadBean.name);
        }
    }

    /**
     * Drops a bean's tasks, map entry and progress entry, and updates its stored database entry
     * unless it is a downloadable plugin. Called after installs, on give-up and on remove.
     */
    public void clearDownloadRecord(String downloadId) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        DownBean downloadBean = downloadBeanMap.get(downloadId);
        Log.e("DownManager", "DownManager/clearDownloadRecord:CHECK_DOWNLOAD bean " + downloadBean);
        if (downloadBean == null) {
            return;
        }
        Log.e("DownManager", String.format("DownManager/clearDownloadRecord:CHECK_DOWNLOAD thread(%s) packageName(%s)",
            Thread.currentThread().getName(), downloadBean.packageName));
        // The prefix match covers every segment key name-0, name-1 and so on, and also any other
        // key that begins with the same text.
        for (String key : taskMap.keySet()) {
            if (key.startsWith(downloadId)) {
                DownloadThreadPool.removeTask(taskMap.get(key));
            }
        }

        Log.e("DownManager", "DownManager/clearDownloadRecord:CHECK_DOWNLOAD downloadId " + downloadId + " packageName " + downloadBean.packageName);
        cancelTasks(downloadBean, -1);
        downloadBeanMap.remove(downloadId);
        pkgProgressMap.remove(downloadBean.packageName);
        if (!PluginUtil.isDownloadablePlugin(downloadId)) {
            Log.e("DownManager", "CHECK_DOWNLOAD 1 gyz remove bean:" + downloadBean);
            DownloadDatabase.getInstance(appContext).update(downloadBean.name, downloadBean.type, "");
        }
    }

    public Map<String, DownBean> getDownloadBeanMap() {
        return downloadBeanMap;
    }

    /**
     * Linear scan of all registered beans, returning every one whose package matches.
     */
    private List<DownBean> findBeansByPackage(String packageName) {
        List<DownBean> beans = new ArrayList<>();
        if (downloadBeanMap.size() > 0) {
            for (Map.Entry<String, DownBean> entry : downloadBeanMap.entrySet()) {
                if (entry.getValue().packageName.equals(packageName)) {
                    beans.add(entry.getValue());
                }
            }
        }

        return beans;
    }

    public boolean hasDownloading(String pkg) {
        List<DownBean> beans = findBeansByPackage(pkg);
        return !ListUtil.isEmpty(beans);
    }

    /**
     * 取消某一游戏下载，无论暂停还是下载中
     */
    public void cancelPackageDownloads(String pkg) {
        // Cancels every registered bean of the package, paused or running, through cancelDownload.
        List<DownBean> beans = findBeansByPackage(pkg);
        if (beans.size() > 0) {
            for (DownBean bean : beans) {
                cancelDownload(bean);
            }
        }
    }

    /**
     * Plugin starts are counted in two statistics channels. Every start also sends a stat intent
     * with network type 1 for Wi-Fi, 2 for mobile and 3 otherwise.
     */
    private void reportDownloadStart(Context context, DownBean downloadBean) {
        if (downloadBean != null && downloadBean.type == 5) {
            StatisticsManager2.getInstance().reportPluginDownloadStart(appContext, downloadBean);
            BiUploadHelper.getInstance().reportPluginDownloadState(appContext, false, false, null, null, 0);
        }
        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.space.stat");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            intent.putExtra("type", 66);
            intent.putExtra("", NetworkStateUtils.isWifiConnected(context) ? 1 : NetworkStateUtils.isMobileConnected(context) ? 2 : 3);
            intent.putExtra("", downloadBean.packageName);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a download exception only for packages whose plugin index is positive, and returns
     * false for all others. The checks run in order, so a subclass must be tested before its
     * parent. SSLPeerUnverifiedException is handled before SSLException, while
     * SSLHandshakeException falls into the SSLException branch.
     */
    private boolean handleDownloadException(final Context context, Exception ex,
                                            final DownBean pDownloadBean) {
        if (ex == null || pDownloadBean == null || context == null) {
            return false;
        }
        if (PluginUtil.getPluginIndex(pDownloadBean.packageName) <= 0) {
            return false;
        }
        if (ex instanceof UnknownHostException) {
            ex.printStackTrace();
            try {
                // Unknown hosts also send a type-77 stat intent with the URL and the network type.
                reportNetworkError("", "UnknownHostException:" + getExceptionMsg(ex, pDownloadBean.downloadUrl), context, pDownloadBean);
                Intent intent = new Intent("com.galtenor.kxqp.action.space.stat");
                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                intent.putExtra("type", 77);
                intent.putExtra("", NetworkStateUtils.isWifiConnected(context) ? 1 : NetworkStateUtils.isMobileConnected(context) ? 2 : 3);
                intent.putExtra("", pDownloadBean.downloadUrl);
                context.startService(intent);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            ex.printStackTrace();
        } else if (ex instanceof SocketTimeoutException) {
            reportNetworkError("", "SocketTimeoutException:" + getExceptionMsg(ex, pDownloadBean.downloadUrl), context, pDownloadBean);
            ex.printStackTrace();
        } else if (ex instanceof UnknownServiceException) {
            reportNetworkError("", "UnknownServiceException:" + getExceptionMsg(ex, pDownloadBean.downloadUrl), context, pDownloadBean);
            ex.printStackTrace();
        } else if (ex instanceof SSLPeerUnverifiedException) {
            reportNetworkError("", "SSLPeerUnverifiedException:" + getExceptionMsg(ex, pDownloadBean.downloadUrl), context, pDownloadBean);
        } else if (ex instanceof IllegalStateException) {
            reportNetworkError("", "IllegalStateException:" + getExceptionMsg(ex, pDownloadBean.downloadUrl), context, pDownloadBean);
            ex.printStackTrace();
        } else if (ex instanceof IllegalArgumentException) {
            reportNetworkError("", "IllegalArgumentException:" + getExceptionMsg(ex, pDownloadBean.downloadUrl), context, pDownloadBean);
            ex.printStackTrace();
        } else if (ex instanceof SecurityException) {
            reportNetworkError("", "SecurityException:" + getExceptionMsg(ex, pDownloadBean.downloadUrl), context, pDownloadBean);
            ex.printStackTrace();
        } else if (ex instanceof ProtocolException) {
            reportNetworkError("", "ProtocolException:" + getExceptionMsg(ex, pDownloadBean.downloadUrl), context, pDownloadBean);
            ex.printStackTrace();
        } else if (ex instanceof FileNotFoundException) {
            reportNetworkError("", "FileNotFoundException:" + getExceptionMsg(ex, pDownloadBean.downloadUrl), context, pDownloadBean);
            ex.printStackTrace();
        } else if (ex instanceof EOFException) {
            reportNetworkError("", "EOFException:" + getExceptionMsg(ex, pDownloadBean.downloadUrl), context, pDownloadBean);
            ex.printStackTrace();
        } else if (ex instanceof UTFDataFormatException) {
            reportNetworkError("", "UTFDataFormatException:" + getExceptionMsg(ex, pDownloadBean.downloadUrl), context, pDownloadBean);
            ex.printStackTrace();
        } else if (ex instanceof NullPointerException) {
            reportNetworkError("", "NullPointerException:" + getExceptionMsg(ex, pDownloadBean.downloadUrl), context, pDownloadBean);
        } else if (ex instanceof SSLException) {
            reportNetworkError("", "SSLException:" + getExceptionMsg(ex, pDownloadBean.downloadUrl), context, pDownloadBean);
            ex.printStackTrace();
        } else if (ex instanceof SocketException) {
            reportNetworkError("", "SocketException:" + getExceptionMsg(ex, pDownloadBean.downloadUrl), context, pDownloadBean);
            ex.printStackTrace();
        }

        // True for every reported bean, including exception classes that none of the branches
        // matched.
        return true;
    }

    /**
     * Sends a type-148 stat when the primary and fallback URLs are identical, and only when the
     * primary is not empty.
     */
    private void reportUrlStat(DownBean downLoadBean, Context context) {
        try {
            int curNetworkType;
            curNetworkType = NetworkStateUtils.isWifiConnected(context) ? 1 : NetworkStateUtils.isMobileConnected(context) ? 2 : 3;
            if (downLoadBean != null) {
                String url = downLoadBean.downloadUrl;
                String url2 = downLoadBean.downloadUrl2;
                if (!TextUtils.isEmpty(url) && TextUtils.equals(url, url2)) {
                    Intent intent = new Intent("com.galtenor.kxqp.action.space.stat");
                    intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                    intent.putExtra("type", 148);
                    intent.putExtra("", curNetworkType);
                    context.startService(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a failed download with a JSON body holding the exception text and link type, sends
     * the plugin download state as a failure, and sends a type-81 stat. Any exception is only
     * printed.
     */
    private void reportNetworkError(String pkg, String exceptionMsg, Context context, DownBean pDownloadBean) {
        try {
            int curNetworkType;
            curNetworkType = NetworkStateUtils.isWifiConnected(context) ? 1 : NetworkStateUtils.isMobileConnected(context) ? 2 : 3;
            JSONObject jsonData = new JSONObject();
            jsonData.put("info", exceptionMsg);
            jsonData.put("linkType", pDownloadBean.downloadUrl.contains("") ? "" : "src");
            StatisticsManager2.getInstance().reportDownloadError(appContext, 42000, curNetworkType,
                "\u672a\u77e5\u7f51\u7edc\u4e0b\u5957\u4ef6\u4e0b\u8f7d\u5931\u8d25", jsonData.toString());
            BiUploadHelper.getInstance().reportPluginDownloadState(appContext, true, true,
                pkg, exceptionMsg, 0);
            Intent intent = new Intent("com.galtenor.kxqp.action.space.stat");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            intent.putExtra("type", 81);
            intent.putExtra("", curNetworkType);
            intent.putExtra("", exceptionMsg);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the toast from the type number and message and reports that the toast was shown for
     * the package. Every toast in this class goes through here, so each is counted.
     */
    private String buildDownloadToast(int count, String previous, String pkg) {
        String toast = String.format("", count, previous);
        BiEventDialogShow event = new BiEventDialogShow();
        event.game_packagename = pkg;
        event.dialog_type = "toast";
        event.toast_name = toast;
        BiUploadHelper.getInstance().reportDialogShow(event);
        return toast;
    }

    /**
     * Builds a report string of time, URL, resolved host IP, VPN flag and exception text, cut to
     * 224 characters. Any failure returns the text built so far.
     */
    private String getExceptionMsg(Exception ex, String downUrl) {
        String stringBuffer = "" + System.currentTimeMillis();
        try {
            String hostIp = NetUtils.resolveHostIp(downUrl);
            stringBuffer = stringBuffer + "-" + downUrl + "-" + hostIp + "-" + GSUtil.isVpnConnected() + "-";
            if (ex != null) {
                String localizedMessage = ex.getLocalizedMessage();
                String message = ex.getMessage();
                // The plain message is preferred, and the localised one is used only when the
                // plain message is null.
                if (message != null) {
                    stringBuffer += message;
                } else {
                    if (localizedMessage != null) {
                        stringBuffer += "";
                        stringBuffer += localizedMessage;
                    }
                }
                Log.e("DownManager", "getExceptionMsg: url = " + downUrl + ",hostAddress = " + hostIp + ", msg = " + message);
            }
            if (stringBuffer.length() > 224) {
                stringBuffer = stringBuffer.substring(0, 224);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    public void setMainlandPaused(boolean mainlandPaused) {
        this.mainlandPaused = mainlandPaused;
    }

    //游戏包下载且应用不可下载时，不更新通知栏进度
    private boolean shouldSkipTask(int type, String pkg) {
        // Only game packages (types 3, 4 and 7) can be skipped. They are skipped when the app row
        // is missing or the download is not available for it.
        if (type != 3 && type != 4 && type != 7) {
            return false;
        }
        GaltenorAppInfo info = AppRepository.getInstance(appContext).getAppByPackage(pkg);
        return info == null || !info.isDownloadAvailable();
    }

    /**
     * Picks a storage or network hint for the failure report. Hash failure (bit 2) is checked
     * first. With a network, overshoot (bit 1) comes next, then free space below the file size.
     */
    private String getStorageHint(int errorType, long size) {
        String hint = "";
        if ((errorType & 2) == 2) {
            hint = "";
        } else if (NetworkStateUtils.isNetworkConnected(appContext)) {
            if ((errorType & 1) == 1) {
                hint = "";
            } else if (ThirdPartyInterceptor.getFreeSpace() < size) {
                hint = "";
            }
        }
        return hint;
    }

    /**
     * Persists the bean, including its positions, so a later resume continues where the download
     * stopped.
     */
    private void refreshPluginJson(DownBean downBean) {
        LogUtil2.d("DownManager", "refreshPluginJson downloadBean: " + downBean);
        JsonUtil.saveDownBean(downBean, appContext);
    }

    public void setHandlePause(boolean handlePause) {
        this.handlePause = handlePause;
    }


    /**
     * 取消所有下载任务
     */
    public void cancelAllTasks() {
        // Removes every task from the pool and empties both maps without changing bean states.
        for (String key : taskMap.keySet()) {
            DownloadThreadPool.removeTask(taskMap.get(key));
        }
        taskMap.clear();
        downloadBeanMap.clear();
    }

    /**
     * Runs on the worker thread. MSG_DELAY_REDOWNLOAD prepares a retry and schedules
     * MSG_REDOWNLOAD_, which restarts the bean. MSG_CANCEL drops tasks.
     */
    class MessageHandler extends Handler {

        static final int MSG_DELAY_REDOWNLOAD = 0;
        static final int MSG_REDOWNLOAD_ = 1;
        static final int MSG_CANCEL = 2;

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                //重新下载
                case MSG_REDOWNLOAD_:
                    // From the fifth restart on (error count 4 or more), a fallback URL starting
                    // with http replaces the primary URL for good.
                    final DownBean downloadBean_redown = (DownBean) msg.obj;
                    Log.e("DownManager", "handleMessage: MSG_REDOWNLOAD_ downloadBean_redown: " + downloadBean_redown);
                    if (downloadBean_redown != null && downloadBean_redown.downloadErrorCount >= 4){
                        Log.d("DownManager", "handleMessage: MSG_REDOWNLOAD_ downloadErrorCount: " + downloadBean_redown.downloadErrorCount);
                        String url2 = downloadBean_redown.downloadUrl2;
                        if (!TextUtils.isEmpty(url2) && url2.startsWith("http")){
                            downloadBean_redown.downloadUrl = url2;
                        }
                    }
                    reDownloadBean(downloadBean_redown, msg.arg1);
                    break;
                // Cancels one segment, or every segment for index -1.
                case MSG_CANCEL:
                    DownBean deleteBean = (DownBean) msg.obj;
                    cancelTasks(deleteBean, msg.arg1);
                    break;
                //延时重新下载
                case MSG_DELAY_REDOWNLOAD:
                    final DownBean downloadBean_delay_redown = (DownBean) msg.obj;
                    int index = msg.arg1;
                    // A bean flagged for removal loses its file and all its retry counts, and the
                    // restart becomes full (index -1).
                    if (downloadBean_delay_redown.needRemoveFile) {
                        Log.e("DownManager", "handleMessage: MSG_DELAY_REDOWNLOAD_ needRemoveFile need delete file: " + downloadBean_delay_redown.filePath);
                        FileUtil.deleteFile(downloadBean_delay_redown.filePath);
                        downloadBean_delay_redown.needRemoveFile = false;
                        downloadBean_delay_redown.downloadTaskErrorCount.clear();
                        downloadBean_delay_redown.downloadErrorCount = 0;
                        index = -1;
                    } else {
                        Log.e("DownManager", "handleMessage: not need delete file: " + downloadBean_delay_redown.filePath+",redownIndex:"+index);
                        // A partial retry takes over the segment task's retry count as the bean's
                        // error count, if higher, and saves it per segment for the replacement
                        // task.
                        if (index >= 0) {
                            DownloadTask dt = taskMap.get(downloadBean_delay_redown.name + "-" + index);
                            Log.e("DownManager", "handleMessage: MSG_DELAY_REDOWNLOAD_ dt: " + dt + ", downloadErrorCount = " + downloadBean_delay_redown.downloadErrorCount);
                            if (dt != null) {

                                downloadBean_delay_redown.downloadErrorCount = Math.max(dt.retryIndex, downloadBean_delay_redown.downloadErrorCount);
                                downloadBean_delay_redown.downloadTaskErrorCount.put(downloadBean_delay_redown.name + "-" + index, dt.retryIndex);
                            }
                        }
                    }
                    Log.e("DownManager", "handleMessage: MSG_DELAY_REDOWNLOAD_ downloadBean_delay_redown: " + downloadBean_delay_redown);
                    // Old tasks are removed before the restart, so startDownload does not find a
                    // stale running task.
                    cancelTasks(downloadBean_delay_redown, index);
                    DownloadDatabase.getInstance(appContext).update(downloadBean_delay_redown.name, downloadBean_delay_redown.type, "");
                    //错误次数越多，重下间隔越长
                    if (downloadBean_delay_redown.downloadErrorCount < 5) {
                        // The delay grows with failures: an error count of n gives n * 5 seconds.
                        // Example: 0, 5, 10, 15 and 20 s for counts 0 to 4. At 5 or more nothing
                        // is scheduled, and handleStateChange gives up.
                        Message redownMessage = handler.obtainMessage(MSG_REDOWNLOAD_);
                        redownMessage.obj = downloadBean_delay_redown;
                        redownMessage.arg1 = index;
                        handler.sendMessageDelayed(redownMessage, downloadBean_delay_redown.downloadErrorCount * 5 * 1000);
                    }
                    // Only full restarts raise the error count, and the delay above used the value
                    // before the increment.
                    if (index < 0) {
                        downloadBean_delay_redown.downloadErrorCount++;
                    }
                    break;
            }
        }
    }

    /**
     * Downloads one byte range of a bean's file. It writes at startPos[index] and advances it as
     * bytes arrive. It sets cancelled when it ends, which lets startDownload and readData replace
     * it.
     */
    private class DownloadTask implements Runnable {
        private DownBean downloadBean;
        private int index;
        /**
         * Failed attempts for this segment. It rises on connection failure, resets to 0 once data
         * flows, and at retryMax (5) the bean fails.
         */
        private int retryIndex;
        private final int retryMax = 5;
        /**
         * True once the task has finished or given up. Despite its name it does not stop a running
         * loop; writeToLocal watches downloadState for that.
         */
        public boolean cancelled = false;

        DownloadTask(DownBean downloadBean, int index, int retryIndex) {
            this.downloadBean = downloadBean;
            this.index = index;
            this.retryIndex = retryIndex;
        }

        @Override
        public String toString() {
            return "DownLoadTask{" +
                    "mDownloadBean=" + downloadBean +
                    ", mIndex=" + index +
                    ", mRetryIndex=" + retryIndex +
                    ", retryMax=" + retryMax +
                    ", cancel=" + cancelled +
                    '}';
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            File file = new File(downloadBean.filePath);
            if (!file.exists()) {
                LogUtil2.d("DownManager", String.format("DownLoadTask/run:thread(%s) file(%s) exist(%s)",
                        Thread.currentThread().getName(), file,
                    file.exists()));
                try {
                    // The file is created empty before the Range request, because writeToLocal
                    // seeks into it by offset.
                    FileUtils.touch(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure to set the modification time is only logged, and the download
                    // continues.
                    if(e.toString().contains("Unable to set the last modification time")){
                        Log.e("DownManager", "DownLoadTask/run:"+e.toString());
                    }else {
                        Log.e("DownManager", "DownLoadTask/run: touch exception " + e.toString());
                        // On Android 11 and later, a missing install permission posts the
                        // permission request on RxBus. If the permission is granted but the file
                        // could not be created, a restart hint is shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !appContext.getPackageManager().canRequestPackageInstalls()) {
                            RxBus.getInstance().post("show_request_package_install_req");
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && appContext.getPackageManager().canRequestPackageInstalls()) {
                            if(e.toString().contains("could not be created")) {
                                String str = String.format(appContext.getResources().getString(R.string.permission_is_not_effective_please_restart),
                                        appContext.getResources().getString(R.string.app_name));
                                ToastUtil.showToast(appContext, str);
                            }
                        }
                        // The bean is paused instead of failed, so no retry loop begins while
                        // storage is not writable.
                        synchronized (downloadBean) {
                            //停留在当前状态
                            downloadBean.downloadState = 4;
                        }
                        notifyStateChange(downloadBean);
                        cancelled = true;
                        return;
                    }
                }
                LogUtil2.d("DownManager", String.format("DownLoadTask/run:thread(%s) after touch file(%s) exist(%s)",
                        Thread.currentThread().getName(), file,
                    file.exists()));
            }
            // A fresh client per segment with 60 s timeouts, limited to HTTP/1.1.
            OkHttpClient client = NetUtils.newClientBuilder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(downloadBean.downloadUrl)
                    .addHeader("Range", "bytes=" + downloadBean.startPos[index] + "-" + downloadBean.endPos[index])
                    .build();
            try {
                Response response = client.newCall(request).execute();
                LogUtil2.d("DownManager", String.format("DownLoadTask/run:thread(%s) response code(%s) Content-Length(%s), mIndex(%s),"
                            + " %s-%s(%s),",
                        Thread.currentThread().getName(), response.code(),
                        response.header("Content-Length"),
                        index, downloadBean.startPos[index], downloadBean.endPos[index],
                        downloadBean.endPos[index]-downloadBean.startPos[index]));
                ResponseBody body = response.body();
                //自身更新时，按服务端返回的大小修正结束位置
                if(DownManager.appContext.getPackageName().equals(downloadBean.packageName)) {
                    // For this app's own update, the segment end is adjusted to the length the
                    // server returned. Example: startPos 0 and Content-Length 5000 give endPos
                    // 4999. An unreadable header leaves the end unchanged.
                    try {
                        String lengthStr = response.header("Content-Length");
                        long lengthLong = Long.parseLong(lengthStr);
                        if (lengthLong > 0) {
                            downloadBean.endPos[index] = downloadBean.startPos[index] + lengthLong - 1;
                        }
                        LogUtil2.i("DownManager", String.format("op update download:startPos(%s),endPos(%s)",
                            downloadBean.startPos[index], downloadBean.endPos[index]));
                    } catch (Exception e) {
                        LogUtil2.i("DownManager", "op update download,parse Content-Length,faild");
                    }
                }
                int errorCode = response.code();
                // Any status outside 2xx counts as a failed connection and no bytes are written.
                if (errorCode < 200 || errorCode >= 300) {
                    handleConnectFail(index);
                    Log.e("DownManager", String.format("DownLoadTask/run:thread(%s) response error code(%s) mIndex(%s),(%s-%s)",
                            Thread.currentThread().getName(), errorCode, index, downloadBean.startPos[index], downloadBean.endPos[index]));
                    return;
                }
                // A missing body is treated like a failed connection.
                if (body != null) {
                    readData(file, body.byteStream());
                } else {
                    Log.e("DownManager", String.format("DownLoadTask/run:thread(%s) empty body error code(%s) mIndex(%s),(%s-%s)",
                            Thread.currentThread().getName(), errorCode, index, downloadBean.startPos[index], downloadBean.endPos[index]));
                    handleConnectFail(index);
                }
            } catch (IOException ex) {
                // Network errors go through the same failure handling, then through the plugin
                // exception report.
                Log.e("DownManager", "DownLoadTask/run:exception mIndex = " + index + ", " + downloadBean.startPos[index] + "-" + downloadBean.endPos[index]);
                ex.printStackTrace();
                Log.e("DownManager", "DownLoadTask/run:" + ex.toString());
                handleConnectFail(index);
                handleDownloadException(DownManager.appContext, ex, downloadBean);
                // After a handshake failure, a plain HTTPS connection is opened only to log the
                // server's certificate subjects and validity dates.
                if (ex instanceof SSLHandshakeException) {
                    //记录服务端证书信息，便于排查
                    HttpsURLConnection httpsURLConnection = null;
                    try {
                        String downLoadUrl = downloadBean.downloadUrl;
                        if (!TextUtils.isEmpty(downLoadUrl)) {
                            if (downLoadUrl.toLowerCase().startsWith("https:")) {
                                httpsURLConnection = (HttpsURLConnection) new URL(downLoadUrl).openConnection();
                                httpsURLConnection.connect();
                                Certificate[] certs = httpsURLConnection.getServerCertificates();
                                Log.e("DownManager", String.format("DownLoadTask/run:thread(%s) ssl certificate downloadUrl(%s)",
                                        Thread.currentThread().getName(), downloadBean.downloadUrl));
                                if (certs != null) {
                                    Log.e("DownManager", "DownLoadTask/run:ssl certificate certs.length = " + certs.length + ",downloadUrl = " + downloadBean.downloadUrl);
                                    for (Certificate cert : certs) {
                                        X509Certificate x509Certificate = (X509Certificate) cert;
                                        Log.e("DownManager", "DownLoadTask/run:ssl certificate x509Certificate = " + x509Certificate + ",downloadUrl = " + downloadBean.downloadUrl);
                                        if (x509Certificate != null) {
                                            Log.e("DownManager", String.format("DownLoadTask/run:ssl certificate getSubjectDN(%s), getNotBefore(%s), getNotAfter(%s), ",
                                                x509Certificate.getSubjectDN(),
                                                x509Certificate.getNotBefore(), x509Certificate.getNotAfter()));
                                        } else {
                                            Log.e("DownManager", "DownLoadTask/run:ssl certificate x509Certificate = null downloadUrl = " + downloadBean.downloadUrl);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("DownManager", "DownLoadTask/run:ssl certificate Exception mDownloadBean = " + downloadBean);
                    } finally {
                        if (httpsURLConnection != null) {
                            httpsURLConnection.disconnect();
                        }
                    }
                }
            } finally {
                // Runs on every exit, so a task for this segment can always be replaced
                // afterwards.
                cancelled = true;
            }
        }

        /**
         * Queues the shared toast once per two-second window and updates state. With a network,
         * the bean fails and this task's retry count rises, unless the bean is paused. Without
         * one, the bean is paused. Then the state is re-evaluated for this segment.
         */
        private void handleConnectFail(int index) {
            boolean netAvaliable = NetworkStateUtils.isNetworkConnected(appContext);
            Log.d("DownManager", String.format("DownLoadTask/run:thread(%s) netAvaliable(%s) mIndex(%s), connect fail",
                Thread.currentThread().getName(), netAvaliable, this.index));
            if (netAvaliable) {
                toastTask.setToast(ToastTask.TYPE_ERROR,
                        appContext.getString(R.string.network_data_wrong_and_retry),
                        downloadBean.packageName);
                synchronized (downloadBean) {
                    // The pending flag, checked under the bean's lock, keeps segments of the same
                    // bean from posting the shared toast twice.
                    if (!toastTask.isPending()){
                        HandlerCompat.postDelayed(handler, toastTask, null, 2_000);
                        toastTask.setPending(true);
                    }
                    if (downloadBean.downloadState != 4){
                        retryIndex++;
                        downloadBean.downloadState = 16;
                    }
                }
            } else {
                toastTask.setToast(ToastTask.TYPE_DISCONNECT,
                        appContext.getString(R.string.network_disconnect_please_check),
                        downloadBean.packageName);
                synchronized (downloadBean) {
                    if (!toastTask.isPending()){
                        HandlerCompat.postDelayed(handler, toastTask, null, 2_000);
                        toastTask.setPending(true);
                    }
                    downloadBean.downloadState = 4;
                }
            }
            // A failed bean goes to delayRedownLoad with this index, so only this segment restarts
            // unless the file was flagged for removal.
            handleStateChange(downloadBean, index);
        }

        /**
         * Writes the body, then decides what follows from the result and the bean state. A removed
         * bean stops. A failed bean starts the failure path. Otherwise result 1 re-evaluates the
         * bean, and result 2 retries this segment up to retryMax before failing it.
         */
        private boolean readData(File file, InputStream is) {
            reportUrlStat(downloadBean, appContext);
            int taskResult = writeToLocal(is, downloadBean, index, file);
            LogUtil2.d("DownManager", String.format("DownLoadTask/readData:thread(%s) index(%s), mRetryIndex(%s) taskResult(%s), downloadState(%s)",
                    Thread.currentThread().getName(), index, retryIndex, taskResult, downloadBean.downloadState));
            boolean needToInstall = true;
            // Set before the retry check below, so taskMap can accept a replacement for this
            // segment.
            cancelled = true;
            if (downloadBean.downloadState == 18) {
                return needToInstall;
            }
            notifyProgressChange(downloadBean);
            synchronized (downloadBean) {
                // Positions are saved before any state change, so a crash here resumes from the
                // written bytes.
                if (downloadBean.downloadState != 16) {
                    refreshPluginJson(downloadBean);
                    if (taskResult == 1) {
                        notifyStateChange(downloadBean);
                    } else if (taskResult == 2) {
                        // A paused bean only broadcasts its state, and does not retry.
                        if (downloadBean.downloadState == 4) {
                            notifyStateChange(downloadBean);
                        } else if (retryIndex >= retryMax) {
                            String str = NetworkStateUtils.isNetworkConnected(appContext) ?
                                    buildDownloadToast(ToastTask.TYPE_ERROR, appContext.getString(R.string.bad_network), downloadBean.packageName) :
                                    buildDownloadToast(ToastTask.TYPE_ERROR, appContext.getString(R.string.network_data_wrong_and_retry), downloadBean.packageName);
                            ToastUtil.showToast(appContext, str, Toast.LENGTH_SHORT);
                            downloadBean.downloadState = 16;
                            notifyStateChange(downloadBean);
                        } else {
                            retryIndex++;
                            String downLoadTaskId = downloadBean.name + "-" + index;
                            // A replacement is started only while this task is still the one
                            // registered for the segment. A task cancelled or replaced meanwhile
                            // does not spawn another.
                            boolean removeSuccess = taskMap.get(downLoadTaskId) == this;
                            Log.e("DownManager", "DownLoadTask/readData: retryIndex "+retryIndex+"\t"+removeSuccess+"\t"+downLoadTaskId+"\t"+cancelled);
                            if (removeSuccess && cancelled) {
                                DownloadTask downTask = new DownloadTask(downloadBean, index, retryIndex);
                                Log.e("DownManager", "DownLoadTask/readData: inDown and cancel retryIndex " + retryIndex +
                                        ",mIndex=" + index + ", key = " + downLoadTaskId + ", mDownloadBean = " + downloadBean);
                                taskMap.put(downLoadTaskId, downTask);
                                DownloadThreadPool.getPool().execute(downTask);
                            }
                        }
                    }
                } else {
                    Log.d("DownManager", String.format("DownLoadTask/readData:thread(%s) STATE_FAILURE restart all index(%s), mRetryIndex(%s) taskResult(%s), downloadState(%s)",
                            Thread.currentThread().getName(), index, retryIndex, taskResult, downloadBean.downloadState));
                    // Bit 4 marks that the failure happened during writing.
                    downloadBean.errorType |= 4;
                    handleStateChange(downloadBean, index);
                }
                return false;
            }
        }

        /**
         * Streams the body into the file at startPos[index] in 8 KiB reads, advancing the position
         * after each write. It stops at end of stream, pause (4) or remove (18). Returns 2 when
         * the first segment is still at byte 0 or after an I/O error, otherwise 1. Only the first
         * segment starts at byte 0, so other segments return 1 even when no bytes arrived.
         */
        private int writeToLocal(InputStream is, DownBean downBean, int index, File file) {

            DownloadLimiter limiter = new DownloadLimiter(appContext, is, downBean.packageName);
            Context context = appContext;
            RandomAccessFile raf = null;
            //边读边写
            try {
                raf = new RandomAccessFile(file, "");
                // Seeking to startPos resumes in place, so earlier bytes and other segments in the
                // same file are left as they are.
                raf.seek(downBean.startPos[index]);
                byte[] buffer = new byte[1024 * 8];
                int len = 0;
                if (pluginStartTime == 0) {
                    pluginStartTime = System.currentTimeMillis();
                }
                while (true) {
                    // DownloadLimiter may throttle the read. -1 ends the loop normally.
                    len = limiter.readThrottled(buffer, downBean);
                    if (len == -1 || downBean.downloadState == 4 || downBean.downloadState == 18) {
                        break;
                    }
                    if (downBean.type == 5) {
                        //开始时间异常或超过两小时，重新统计插件下载量
                        long current = System.currentTimeMillis();
                        // A start time in the future, or more than two hours old, starts a new
                        // plugin window and resets its byte count.
                        if (pluginStartTime > current || current - pluginStartTime > 1000 * 60 * 60 * 2) {
                            pluginStartTime = current;
                            synchronized (pluginLock) {
                                pluginTotalSize = 0;
                            }
                        }
                        synchronized (pluginLock) {
                            pluginTotalSize += len;
                        }
                    }
                    if (downBean.type == 5 ||
                        downBean.type == 8) {
                        // Plugin and type-8 downloads also feed the global speed measurement and
                        // limit.
                        DownloadSpeedLimitStrategy.getInstance().measureSpeed(len);
                        DownloadSpeedLimitStrategy.getInstance().controlSpeed(len);
                    }
                    // Data arriving clears the retry count, so only consecutive failures reach
                    // retryMax.
                    if (retryIndex > 0) {
                        Log.e("DownManager", "writeToLocal: reset  mRetryIndex " + retryIndex + ", index = " + index + ", len = " + len);
                        retryIndex = 0;
                    }

                    // Data is flowing again, so a pending connection toast is withdrawn.
                    handler.removeCallbacks(toastTask);
                    //避免写出分段范围
                    if (downBean.startPos[index] + len > downBean.endPos[index] + 1) {
                        Log.e("DownManager", "writeToLocal: pre " + len);
                        // The write is clamped so it never passes the segment end. Example:
                        // startPos 990, endPos 999 and 8192 bytes read give a write of 10 bytes,
                        // and bit 1 of errorType is set.
                        len = (int) (downBean.endPos[index] + 1 - downBean.startPos[index]);
                        Log.e("DownManager", "writeToLocal: need " + len);
                        len = len > 0 ? len : 0;
                        downBean.errorType |= 1;
                    }
                    raf.write(buffer, 0, len);
                    //写入完后，变化文件指针
                    downBean.startPos[index] = downBean.startPos[index] + len;
                    // The chunk counter saves the positions every 1000 reads, about 8 MB at full
                    // buffers.
                    downBean.count += 1;
                    if (downBean.count % (1000) == 0) {
                        refreshPluginJson(downBean);
                    }
                    // Progress is reported after every chunk. The throttling methods decide what
                    // actually gets broadcast.
                    notifyProgressChange(downBean);
                }
                // Leaving the loop without a network is reported like a socket error.
                if (!NetworkStateUtils.isNetworkConnected(appContext)) {
                    handleDownloadException(context, new SocketException(), downBean);
                }
                if (downBean.startPos[index] == 0L) {
                    return 2;
                }
                return 1;
            } catch (IOException ex) {
                handleDownloadException(context, ex, downBean);
                ex.printStackTrace();
                Log.e("DownManager", "DownManager/writeToLocal:" + ex.toString());
                String errMsg = ex.getMessage();
                boolean permissionError = false;
                if (!StringUtils.isEmpty(errMsg) && errMsg.contains("Permission denied")){
                    String str = appContext.getResources().getString(R.string.permission_is_not_effective_please_restart);
                    str = String.format(str, appContext.getResources().getString(R.string.app_name));
                    ToastUtil.showToast(appContext, str);
                }
                if(errMsg != null && errMsg.toLowerCase().contains("permission")){
                    permissionError = true;
                }
                Log.e("DownManager", "DownManager/writeToLocal: errMsg = " + errMsg+", permissionError = "+permissionError);
                // On Android 11 and later, a permission error without install permission posts the
                // request once per bean and pauses it. The flag keeps the retry and toast paths
                // from repeating it.
                if ( permissionError && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                        !appContext.getPackageManager().canRequestPackageInstalls() &&
                        !downBean.hasPostPermissionError) {
                    RxBus.getInstance().post("show_request_package_install_req");
                    downBean.hasPostPermissionError = true;
                    synchronized (downBean) {
                        //停留在当前状态
                        downBean.downloadState = 4;
                    }
                }
            } finally {
                // Both the file and the body stream are closed whatever happened inside the loop.
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
                //关闭输入流
                IoUtil.closeQuietly(limiter.getInputStream());
            }
            // Reached only after an I/O error, which counts as a retryable result.
            return 2;
        }
    }

    /**
     * Reports a hash mismatch when the local hash is present and differs from the expected md5. On
     * the io pool it resolves the download host and posts the URL, host IP, server hash (the md5,
     * or the SHA bytes as UTF-8) and client hash.
     */
    private void reportMD5Mismatch(final Context context, final DownBean pDownloadBean,
                                   final String md5Local, final boolean bMd5) {
        Log.e("DownManager", "reportMD5Mismatch: downBean = " + pDownloadBean + ",md5Local = " + md5Local);
        if (TextUtils.isEmpty(md5Local) || pDownloadBean == null) {
            return;
        }
        if (TextUtils.equals(md5Local, pDownloadBean.md5)) {
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String remoteIp = null;
                try {
                    URL url = new URL(pDownloadBean.downloadUrl);
                    String domainName = url.getHost();
                    Log.d("DownManager", "reportMD5Mismatch: domainName = " + domainName + ",downloadUrl = " + pDownloadBean.downloadUrl);
                    InetAddress address = InetAddress.getByName(domainName);
                    if (address != null) {
                        Log.d("DownManager", "reportMD5Mismatch: domainName = " + domainName + ", getHostAddress = " + address.getHostAddress());
                    }
                    if (address != null && !TextUtils.isEmpty(address.getHostAddress())) {
                        remoteIp = address.getHostAddress();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Log.e("DownManager", "reportMD5Mismatch: get remote ip:" + remoteIp + ",downloadUrl = " + pDownloadBean.downloadUrl);
                // Without a resolved IP the report is not sent.
                if (TextUtils.isEmpty(remoteIp)) {
                    Log.e("DownManager", "reportMD5Mismatch: unable to get remote ip,downloadUrl = " + pDownloadBean.downloadUrl);
                    return;
                }
                try {
                    ResponseCallExecutor responseCallExecutor = new ResponseCallExecutor<>(context);
                    FormBody requestData = new FormBody.Builder()
                            .add("url", pDownloadBean.downloadUrl).add("", remoteIp)
                            .add("serverHash", bMd5 ? pDownloadBean.md5 : new String(pDownloadBean.SHA, "UTF-8")).add("clientHash", md5Local).build();
                    LogUtil2.d("DownManager", "reportMD5Mismatch requestData=" + requestData);
                    // 15-second connect and read timeouts. The response is only logged, and any
                    // failure is printed and dropped.
                    responseCallExecutor.setCall(ApiManager.getInstance().createCustomApi(context, 15000L, 15000L, "https://api.service.example/").reportMd5Mismatch(requestData));
                    Log.d("DownManager", "reportMD5Mismatch responseData=" + responseCallExecutor.execute2());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * A reusable delayed toast. Each setToast overwrites the text, so when it fires it shows the
     * last failure set. pending stops it from being posted twice, and run clears the flag.
     */
    private class ToastTask implements Runnable{
        int toastType;
        String toastMessage;
        String toastPackage;
        boolean pending = false;
        /**
         * These values double as the count passed to buildDownloadToast for each kind of toast.
         */
        static final int TYPE_ERROR = 2;
        static final int TYPE_DISCONNECT = 3;
        static final int TYPE_LIMIT = 1;

        public void setToast(int type,String msg,String pkgName){
            toastType = type;
            toastMessage = msg;
            toastPackage = pkgName;
        }

        public boolean isPending(){
            return pending;
        }

        public void setPending(boolean pending){
            this.pending = pending;
        }

        @Override
        public void run() {
            // The flag is cleared first, so a failure after the toast can post it again. With no
            // package or message set it returns without showing anything.
            pending = false;
            if (StringUtils.isEmpty(toastPackage)||StringUtils.isEmpty(toastMessage)){
                return;
            }
            String str = buildDownloadToast(toastType, toastMessage, toastPackage);
            ToastUtil.showToast(appContext, str, Toast.LENGTH_SHORT);
        }
    }
}
