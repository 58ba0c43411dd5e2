/*
 * Builds analytics event beans for plugin, download, install, launch, click, dialog, content and
 * push activity and passes each one to BiEventUploader. Timing flows keep state between calls: the
 * plugin pause, first-download and first-install stamps sit in one preferences file, where a start
 * call sets them and the finishing call clears them. Per-app pause times are written onto the app
 * row in AppRepository. Launch and stop-running events are built on the statistic thread pool, and
 * a stop event consumes the network records held by ReportNetDataService. Binding methods attach
 * content beans to TrackerViewHandle views through ViewTrackerUtil instead of uploading them at
 * once.
 */
package com.galtenor.kxqp.gs.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.push.PushManager;
import com.android.push.core.PushMessage;
import com.android.push.core.PushPlatform;
import com.android.socket.Command;
import com.android.socket.NotificationInfo;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.base.AppBaseInfo;
import com.mibelor.bytedancebi.bean.BiAppUploadInfo;
import com.mibelor.bytedancebi.bean.BiEventAd;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.bean.BiEventButtonShow;
import com.mibelor.bytedancebi.bean.BiEventAppDownload;
import com.mibelor.bytedancebi.bean.BiEventAppDownloadPause;
import com.mibelor.bytedancebi.bean.BiEventAppImport;
import com.mibelor.bytedancebi.bean.BiEventAppStart;
import com.mibelor.bytedancebi.bean.BiEventAppStopRunning;
import com.mibelor.bytedancebi.bean.BiEventApplyTrans;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventDeviceNew;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay;
import com.mibelor.bytedancebi.bean.BiEventFeedbackApp;
import com.mibelor.bytedancebi.bean.BiEventGameNetData;
import com.mibelor.bytedancebi.bean.BiEventLoginGoogleAccount;
import com.mibelor.bytedancebi.bean.BiEventLyLogin;
import com.mibelor.bytedancebi.bean.BiEventOCoinExchange;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.bean.BiEventParamFirstStartAppProcess;
import com.mibelor.bytedancebi.bean.BiEventPermission;
import com.mibelor.bytedancebi.bean.BiEventPlayVideo;
import com.mibelor.bytedancebi.bean.BiEventPluginDownloadAndInstall;
import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods;
import com.mibelor.bytedancebi.bean.BiEventSearch;
import com.mibelor.bytedancebi.bean.BiEventStartSwitchNode;
import com.mibelor.bytedancebi.bean.BiEventSwitchFrontAndBack;
import com.mibelor.bytedancebi.bean.BiEventSwitchNodeResult;
import com.mibelor.bytedancebi.bean.BiEventThirdLinkClick;
import com.mibelor.bytedancebi.bean.BiEventTimeStatistic;
import com.mibelor.bytedancebi.bean.BiEventVmCrash;
import com.mibelor.bytedancebi.bean.BiEventVmDetection;
import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.bytedancebi.bean.GameInstall;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.labels.BiLabels;
import com.mibelor.bytedancebi.manager.BiManager;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.bytedancebi.viewtracker.TrackerViewHandle;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil;
import com.mibelor.permissions.core.PermissionRequest;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bean.RecordNetDataBean;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.bitmap.model.Entrance;
import com.galtenor.kxqp.gs.util.StorageUtil;
import com.galtenor.kxqp.gs.content.CircleMsgRepository;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap.AppModel;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame;
import com.galtenor.kxqp.gs.ui.tencentpage.result.TencentGame;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.GameUtil2;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.other.StatusBar;
import com.galtenor.kxqp.netwatch.ReportNetDataService;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.ui.detail.category.HorizontalTagBoxBean;
import com.galtenor.kxqp.util.DensityUtil;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.galtenor.kxqp.sdk.StatisticsGS;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class has no instance fields. Every method works from its arguments, shared preferences, the
 * app database and other singletons, so instance and static methods behave the same whichever path
 * reaches them.
 */
public class BiUploadHelper {

    /**
     * The constructor is private, so code outside the class reaches the single instance only
     * through getInstance.
     */
    private BiUploadHelper() {
    }

    /**
     * Returns the holder's instance. The holder class is initialised only when this method first
     * touches it, which gives lazy creation with the JVM's class-initialisation guarantee and no
     * explicit locking.
     */
    public static BiUploadHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Lazy-holder idiom. INSTANCE is created when InstanceHolder is first loaded, not when
     * BiUploadHelper itself is loaded.
     */
    private static class InstanceHolder {
        public static BiUploadHelper INSTANCE = new BiUploadHelper();
    }

    /**
     * Stores the moment a plugin pause cycle began. Zero means no cycle is open, and
     * reportPluginPauseState relies on that: it turns a non-zero stamp into an elapsed duration
     * and then writes zero back.
     */
    public static void setPluginPauseTime(Context context, long time) {
        SharedPrefsHelper.open(context, "sp_key_plugin_download_switch_state").putLong3("sp_key_plugin_pause_time", time);
    }

    /**
     * Returns 0 when nothing was ever stored, and callers read 0 as "no pending stamp". The same
     * preferences file also holds the first-download and first-install stamps below.
     */
    public static long getPluginPauseTime(Context context) {
        return SharedPrefsHelper.open(context, "sp_key_plugin_download_switch_state").getLong("sp_key_plugin_pause_time", Long.valueOf(0L));
    }

    /**
     * A call with isPause false uploads a zero-duration event and stamps the current time. A later
     * call with isPause true turns that stamp into the elapsed time, uploads it and clears the
     * stamp. Example: stamp 10000, clock 25000 gives an uploaded duration of 15000 and a stored 0.
     */
    public void reportPluginPauseState(Context context, String currentSituation, boolean isPause) {
        if (isPause) {
            long lastPause = getPluginPauseTime(context);
            // With no open stamp, a call with isPause true does nothing. Two such calls in a row
            // therefore upload one duration at most.
            if (lastPause > 0) {
                long duration = System.currentTimeMillis() - lastPause;
                // A non-positive difference (a clock that moved backwards, or the same
                // millisecond) uploads nothing. The stamp is still cleared below, so the cycle
                // closes either way.
                if (duration > 0) {
                    BiEventUploader.getInstance().uploadPluginPauseEvent(duration, currentSituation);
                }
                // Clearing the stamp ends the cycle. Without it, the next isPause true call would
                // measure again from the old start time.
                setPluginPauseTime(context, 0);
            }
        } else {
            BiEventUploader.getInstance().uploadPluginPauseEvent(0, currentSituation);
            setPluginPauseTime(context, System.currentTimeMillis());
        }
    }

    /**
     * Stamp of when the current plugin download cycle began. Zero means no download is pending.
     * reportPluginDownloadState sets it on its first non-success call, and the success paths plus
     * resetPluginTimes clear it.
     */
    public static void setPluginFirstDownloadTime(Context context, long time) {
        SharedPrefsHelper.open(context, "sp_key_plugin_download_switch_state").putLong3("sp_key_plugin_first_download_time", time);
    }

    /**
     * Returns 0 when unset. reportPluginDownloadState uses 0 to decide whether a start event still
     * has to be sent.
     */
    public static long getPluginFirstDownloadTime(Context context) {
        return SharedPrefsHelper.open(context, "sp_key_plugin_download_switch_state").getLong("sp_key_plugin_first_download_time", Long.valueOf(0L));
    }

    /**
     * Stamp of when the current plugin install cycle began. reportPluginInstallState sets it on a
     * non-success call and clears it after a success is reported.
     */
    public static void setPluginFirstInstallTime(Context context, long time) {
        SharedPrefsHelper.open(context, "sp_key_plugin_download_switch_state").putLong3("sp_key_plugin_first_install_time", time);
    }

    /**
     * Returns 0 when unset. That is the marker reportPluginInstallState checks before sending
     * another start event.
     */
    public static long getPluginFirstInstallTime(Context context) {
        return SharedPrefsHelper.open(context, "sp_key_plugin_download_switch_state").getLong("sp_key_plugin_first_install_time", Long.valueOf(0L));
    }

    /**
     * 上报下载插件状态
     *
     * @param context    上下文
     * @param isSuccess  是否成功
     * @param isUpload   true是否上报失败原因
     * @param reason     错误类型
     * @param subReason  具体错误原因
     * @param speed      下载速度
     */
    public void reportPluginDownloadState(Context context, boolean isSuccess, boolean isUpload, String reason, String subReason, int speed) {
        // A success is reported only if a start stamp exists, so a success with no earlier start
        // call uploads nothing. The duration runs from the stamp to now. Example: stamp 1000,
        // clock 9000 gives a kit duration of DurationUtil.format(8000).
        if (isSuccess) {
            long firstDownloadTime = BiUploadHelper.getPluginFirstDownloadTime(context);
            if (firstDownloadTime > 0) {
                long duration = System.currentTimeMillis() - firstDownloadTime;
                String result;
                String wrongType;
                String specificReason;
                // Failure details are filled only when isUpload is true. With no network
                // connection, both the type and the reason are blanked.
                if (isUpload) {
                    if (!NetworkStateUtils.isNetworkConnected(context)) {
                        wrongType = "";
                        specificReason = "";
                    } else {
                        // When the network is up, the caller's reason is replaced by the literal
                        // if StorageUtil.getAvailableSize() is below 104857600, which is 100 ×
                        // 1024 × 1024. The specific reason is kept either way.
                        wrongType = StorageUtil.getAvailableSize() < 104857600L ? "" : reason;
                        specificReason = subReason;
                    }
                    result = "";
                } else {
                    // With isUpload false, wrong_type is left null, and specific_reason is never
                    // written to the bean because that assignment is guarded by isUpload.
                    result = "";
                    specificReason = subReason;
                    wrongType = null;
                }
                BiEventPluginDownloadAndInstall eventPluginDownloadAndInstall =
                        new BiEventPluginDownloadAndInstall();
                eventPluginDownloadAndInstall.current_situation = "";
                eventPluginDownloadAndInstall.installation_file = null;
                eventPluginDownloadAndInstall.is_succeed = result;
                // An exactly zero duration leaves kit_duration at the bean's own value instead of
                // formatting zero.
                if (duration != 0) {
                    eventPluginDownloadAndInstall.kit_duration = DurationUtil.format(duration);
                }
                eventPluginDownloadAndInstall.wrong_type = wrongType;
                if (isUpload) {
                    eventPluginDownloadAndInstall.specific_reason = specificReason;
                }
                eventPluginDownloadAndInstall.is_start = "";
                eventPluginDownloadAndInstall.download_speed = speed;
                BiEventUploader.getInstance().upload(eventPluginDownloadAndInstall);
                // Clearing the stamp closes this download cycle, so the next non-success call
                // starts a new one and sends a fresh start event.
                BiUploadHelper.setPluginFirstDownloadTime(context, 0);
            }
        } else {
            // The non-success path acts as the start signal. Only the first such call while the
            // stamp is 0 records the time and uploads a start event; later calls before a success
            // are ignored. Example: calls at 1000 and 3000 produce one start event, and a success
            // at 9000 measures 8000.
            long firstDownloadTime = BiUploadHelper.getPluginFirstDownloadTime(context);
            if (firstDownloadTime == 0) {
                BiUploadHelper.setPluginFirstDownloadTime(context, System.currentTimeMillis());
                BiEventPluginDownloadAndInstall eventPluginDownloadAndInstall =
                        new BiEventPluginDownloadAndInstall();
                eventPluginDownloadAndInstall.current_situation = "";
                eventPluginDownloadAndInstall.installation_file = null;
                eventPluginDownloadAndInstall.is_succeed = null;
                eventPluginDownloadAndInstall.wrong_type = null;
                eventPluginDownloadAndInstall.is_start = "";
                BiEventUploader.getInstance().upload(eventPluginDownloadAndInstall);
            }
        }
    }

    /**
     * 上报安装插件状态
     *
     * @param context    上下文
     * @param isSuccess  是否成功
     * @param isUpload   是否上报失败原因
     * @param reason     失败原因
     * @param situation  当前场景
     * @param file       安装文件
     * @param inputStart 本地安装时使用的耗时
     */
    public void reportPluginInstallState(Context context, boolean isSuccess, boolean isUpload, String reason, String situation, String file, long inputStart) {
        // isNative marks the situation that matches the literal compared here. In that mode the
        // duration comes from inputStart and no stored stamp is required. The TextUtils.equals
        // comparison means a null situation does not match.
        boolean isNative = TextUtils.equals(situation, "");
        if (isSuccess) {
            long firstInstallTime = BiUploadHelper.getPluginFirstInstallTime(context);
            // Success is reported when an install stamp exists, or in native mode even without
            // one. Otherwise nothing is uploaded.
            if (firstInstallTime > 0 || isNative) {
                final long duration;
                if (firstInstallTime > 0) {
                    duration = System.currentTimeMillis() - firstInstallTime;
                } else {
                    duration = 0;
                }

                // In native mode, inputStart is used directly as the duration value, not as a
                // start time. In the other mode the stamp-based difference is used. Example: a
                // stamp 4000 ms old gives 4000; native with inputStart 2500 gives 2500.
                final long finalDuration = isNative ? inputStart : duration;
                String result = "";
                String wrongType = null;
                if (isUpload) {
                    result = "";
                    wrongType = "";
                }
                // Null or empty situation and file values are replaced by literals so the bean
                // never carries null for these two fields.
                situation = TextUtils.isEmpty(situation) ? "" : situation;
                file = TextUtils.isEmpty(file) ? "" : file;
                BiEventPluginDownloadAndInstall eventPluginDownloadAndInstall =
                        new BiEventPluginDownloadAndInstall();
                eventPluginDownloadAndInstall.current_situation = situation;
                eventPluginDownloadAndInstall.installation_file = file;
                eventPluginDownloadAndInstall.is_succeed = result;
                if (isUpload) {
                    eventPluginDownloadAndInstall.specific_reason = reason;
                }
                // A zero duration, such as native mode with inputStart 0, leaves kit_duration
                // unset.
                if (finalDuration != 0) {
                    eventPluginDownloadAndInstall.kit_duration = DurationUtil.format(finalDuration);
                }
                eventPluginDownloadAndInstall.wrong_type = wrongType;
                eventPluginDownloadAndInstall.is_start = "";
                BiEventUploader.getInstance().upload(eventPluginDownloadAndInstall);
                // The install stamp is cleared after every reported success, so the next failure
                // call sends a new start event.
                BiUploadHelper.setPluginFirstInstallTime(context, 0);
                // A non-native success also closes the download cycle. A native success closes it
                // only when the file label equals "3/3", so earlier labels leave the download
                // stamp in place.
                if (!isNative || (isNative && TextUtils.equals(file, "3/3"))) {
                    BiUploadHelper.setPluginFirstDownloadTime(context, 0);
                }
            }
        } else {
            // Failure acts as the install start. A start event is sent when no install stamp is
            // open, or on every call in native mode, and the stamp is then set to now. This is why
            // a native failure restamps each time.
            long firstInstallTime = BiUploadHelper.getPluginFirstInstallTime(context);
            if (firstInstallTime == 0 || isNative) {
                situation = TextUtils.isEmpty(situation) ? "" : situation;
                file = TextUtils.isEmpty(file) ? "" : file;
                BiEventPluginDownloadAndInstall eventPluginDownloadAndInstall =
                        new BiEventPluginDownloadAndInstall();
                eventPluginDownloadAndInstall.current_situation = situation;
                eventPluginDownloadAndInstall.installation_file = file;
                eventPluginDownloadAndInstall.is_start = "";
                BiEventUploader.getInstance().upload(eventPluginDownloadAndInstall);

                // The stamp is written after the upload. A following success call measures from
                // this moment.
                BiUploadHelper.setPluginFirstInstallTime(context, System.currentTimeMillis());
            }
        }
    }

    /**
     * 确保两个参数复位。如果没有复位，可能影响下次下载安装插件时的逻辑和统计数据。
     */
    public static void resetPluginTimes(Context context) {
        // Clears both stamps without uploading anything. The next plugin download or install call
        // is then treated as the first of a new cycle.
        BiUploadHelper.setPluginFirstInstallTime(context, 0);
        BiUploadHelper.setPluginFirstDownloadTime(context, 0);
    }

    /**
     * 构建游戏点击标签
     */
    public static BiEventAppButtonClick buildAppButtonClick(GaltenorAppInfo galtenorAppInfo, int viewId, String fromPage, String bannerArea) {
        // The app must be non-null, because its fields are read without a check. game_version is
        // serverVc turned into a string, and the game item key is the package name.
        BiEventAppButtonClick buttonClick = new BiEventAppButtonClick();
        buttonClick.game_version = "" + galtenorAppInfo.serverVc;
        buttonClick.game_update_time = galtenorAppInfo.appUpdateTime;
        buttonClick.current_page = fromPage;
        buttonClick.game_packagename = galtenorAppInfo.getAppPackageName();
        buttonClick.expose_banner_area = bannerArea;
        buttonClick.business_type = galtenorAppInfo.getBusinessType();
        buttonClick.game_tag = galtenorAppInfo.game_tag;
        buttonClick.set__items("game", galtenorAppInfo.appPackageName);
        // A non-empty placement string is used as the order. Otherwise setPositionWithSpecilOp
        // receives viewId. The same precedence recurs in the download and content reporters below.
        if (!TextUtils.isEmpty(galtenorAppInfo.fromPageAreaPlacement)) {
            buttonClick.expose_banner_order = galtenorAppInfo.fromPageAreaPlacement;
        } else {
            buttonClick.setPositionWithSpecilOp(viewId);
        }
        // is_to_gp is "1" only when getOnline() returns 3, and "0" for every other value.
        buttonClick.is_to_gp = galtenorAppInfo.getOnline() == 3 ? "1" : "0";

        return buttonClick;
    }

    /**
     * 上报游戏按钮点击
     *
     * @param buttonClick 上报参数
     */
    public void reportAppButtonClick(BiEventAppButtonClick buttonClick) {
        // Uploads a bean built by buildAppButtonClick or by the caller, without changing it.
        BiEventUploader.getInstance().upload(buttonClick);
    }

    /**
     * Uploads only when button_function matches the compared literal. Beans carrying any other
     * function, or null, are dropped without a trace.
     */
    public void reportAppButtonClickIfNoFunction(BiEventAppButtonClick buttonClick) {
        if (TextUtils.equals(buttonClick.button_function, "")) {
            BiEventUploader.getInstance().upload(buttonClick);
        }
    }

    /**
     * Copies page, area, order and version from the app. stop_duration is taken exactly as given:
     * null for the pause itself and a formatted string on resume.
     */
    public void reportAppDownloadPause(GaltenorAppInfo galtenorAppInfo, String installAppName, String typeReason, String pauseDuration) {
        BiEventAppDownloadPause downloadPause = new BiEventAppDownloadPause();
        downloadPause.game_version = "" + galtenorAppInfo.serverVc;
        downloadPause.game_update_time = galtenorAppInfo.appUpdateTime;
        downloadPause.current_page = galtenorAppInfo.fromPage;
        downloadPause.game_packagename = galtenorAppInfo.getAppPackageName();
        downloadPause.expose_banner_area = galtenorAppInfo.fromPageArea;
        if (!TextUtils.isEmpty(galtenorAppInfo.fromPageAreaPlacement)) {
            downloadPause.expose_banner_order = galtenorAppInfo.fromPageAreaPlacement;
        } else {
            downloadPause.setPositionWithSpecilOp(galtenorAppInfo.fromPageAreaPosition);
        }
        downloadPause.button_name = installAppName;
        downloadPause.stop_reason = typeReason;
        downloadPause.stop_duration = pauseDuration;
        downloadPause.set__items("game", galtenorAppInfo.appPackageName);
        BiEventUploader.getInstance().upload(downloadPause);
    }

    /**
     * Uploads a pause event with no duration, then stores the current time on the database row for
     * this package. reportAppResume later turns that time into the pause length.
     */
    public void onAppDownloadPause(Context context, GaltenorAppInfo galtenorAppInfo) {
        reportAppDownloadPause(galtenorAppInfo, "", "", null);
        markLastPauseTime(context, galtenorAppInfo.getAppPackageName());
    }

    /**
     * Resume with the fixed literal reason. The duration logic lives in reportAppResume.
     */
    public void onAppResume(Context context, GaltenorAppInfo galtenorAppInfo) {
        reportAppResume(context, galtenorAppInfo, "");
    }


    public void reportAppResume(Context context, GaltenorAppInfo galtenorAppInfo, String typeReason) {
        // The pause time is read from the passed object's lastPauseTime, so the caller's object
        // must have been loaded after the pause was stored. A value of 0 yields no event.
        long duration = elapsedSince(galtenorAppInfo.lastPauseTime);
        // Example: lastPauseTime set 60000 ms ago uploads a pause event whose stop_duration is
        // DurationUtil.format(60000). A non-positive result skips the upload.
        if (duration > 0) {
            reportAppDownloadPause(galtenorAppInfo, "", typeReason,
                    DurationUtil.format(duration) + "");
        }
        // The stored pause time is cleared whether or not an event was sent, so a second resume
        // does not report the same pause again.
        clearLastPauseTime(context, galtenorAppInfo.getAppPackageName());
    }

    /**
     * Returns 0 for a start of 0 or less, meaning "never started". Otherwise it returns now minus
     * start. Example: start 1000, clock 4500 gives 3500. A start in the future gives a negative
     * value, which callers filter with their own "> 0" checks.
     */
    public static long elapsedSince(long startMillis) {
        long duration = 0;
        if (startMillis > 0) {
            duration = System.currentTimeMillis() - startMillis;
        }
        return duration;
    }

    private void clearLastPauseTime(Context context, String pkgName) {
        // The read and the write run inside one database transaction, so the row is fetched and
        // updated as one unit. A package with no row is a silent no-op.
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo app = AppRepository.getInstance(context).getAppByPackage(pkgName);
                if (app != null) {
                    app.lastPauseTime = 0;
                    AppRepository.getInstance(context).updateApp(app);
                }
            }
        });
    }

    private void markLastPauseTime(Context context, String pkgName) {
        // Same transaction pattern as clearLastPauseTime, but it writes the current clock. This
        // stored time is the start value elapsedSince measures from on resume.
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo app = AppRepository.getInstance(context).getAppByPackage(pkgName);
                if (app != null) {
                    app.lastPauseTime = System.currentTimeMillis();
                    AppRepository.getInstance(context).updateApp(app);
                }
            }
        });
    }

    // 下载过程网络数据
    public void reportGameNetData(BiEventGameNetData data) {
        BiEventUploader.getInstance().upload(data);
    }

    // 前后台切换
    public void reportSwitchFrontAndBack(BiEventSwitchFrontAndBack data) {
        BiEventUploader.getInstance().upload(data);
    }


    /**
     * 客户端主动下载完成上报
     *
     * @param galtenorAppInfo 上报实体
     * @param isSucceed          是否成功
     * @param wrongType          错误类型
     * @param isUpdate           是否是更新
     * @param inputStart         开始时间
     * @param fileType           文件类型
     */
    public void reportAppDownloadFinish(GaltenorAppInfo galtenorAppInfo, boolean isSucceed, String wrongType,
                                        boolean isUpdate, long inputStart, String fileType) {
        // inputStart is a start time. Zero or less means no download was timed, and nothing is
        // uploaded. Example: inputStart 2000 ms ago gives a duration of DurationUtil.format(2000).
        if (inputStart > 0) {
            long duration = System.currentTimeMillis() - inputStart;
            BiEventAppDownload biEventAppDownload = new BiEventAppDownload();
            biEventAppDownload.game_version = "" + galtenorAppInfo.serverVc;
            biEventAppDownload.game_update_time = galtenorAppInfo.appUpdateTime;
            biEventAppDownload.current_page = galtenorAppInfo.fromPage;
            biEventAppDownload.game_packagename = galtenorAppInfo.getAppPackageName();
            biEventAppDownload.expose_banner_area = galtenorAppInfo.fromPageArea;
            if (!TextUtils.isEmpty(galtenorAppInfo.fromPageAreaPlacement)) {
                biEventAppDownload.expose_banner_order = galtenorAppInfo.fromPageAreaPlacement;
            } else {
                biEventAppDownload.setPositionWithSpecilOp(galtenorAppInfo.fromPageAreaPosition);
            }
            biEventAppDownload.is_succeed = isSucceed ? "" : "";
            biEventAppDownload.wrong_type = wrongType;
            biEventAppDownload.duration = DurationUtil.format(duration);
            biEventAppDownload.set__items("game", galtenorAppInfo.appPackageName);
            biEventAppDownload.is_start = "";
            biEventAppDownload.current_situation = "";
            biEventAppDownload.originating_app_name = "";
            biEventAppDownload.is_update = isUpdate ? "" : "";
            // file_type is set only for a non-empty value, so an empty argument keeps the bean's
            // own value instead of writing it.
            if (!StringUtils.isEmpty(fileType)) {
                biEventAppDownload.file_type = fileType;
            }
            BiEventUploader.getInstance().upload(biEventAppDownload);
        }
    }

    // 安装完成上报
    public void reportAppInstallFinish(GaltenorAppInfo galtenorAppInfo,
                                       boolean isSucceed,
                                       String failReason, long endTime, long maxDuration, boolean isApk,
                                       String installAppName) {
        // endTime is the point the install timer started. Zero or less uploads nothing. duration
        // is measured from it, while maxDuration is formatted separately into
        // game_install_duration. Example: endTime 5000 ms ago and maxDuration 8000 give
        // format(5000) and format(8000).
        if (endTime > 0) {
            long installTime = System.currentTimeMillis() - endTime;
            BiEventAppDownload eventAppDownload = new BiEventAppDownload();
            eventAppDownload.game_version = "" + galtenorAppInfo.serverVc;
            eventAppDownload.game_update_time = galtenorAppInfo.appUpdateTime;
            eventAppDownload.current_page = galtenorAppInfo.fromPage;
            eventAppDownload.game_packagename = galtenorAppInfo.getAppPackageName();
            eventAppDownload.expose_banner_area = galtenorAppInfo.fromPageArea;
            if (!TextUtils.isEmpty(galtenorAppInfo.fromPageAreaPlacement)) {
                eventAppDownload.expose_banner_order = galtenorAppInfo.fromPageAreaPlacement;
            } else {
                eventAppDownload.setPositionWithSpecilOp(galtenorAppInfo.fromPageAreaPosition);
            }
            eventAppDownload.is_succeed = isSucceed ? "" : "";
            eventAppDownload.wrong_type = failReason;
            eventAppDownload.duration = DurationUtil.format(installTime);
            eventAppDownload.game_install_duration = DurationUtil.format(maxDuration);
            eventAppDownload.current_situation = "";
            eventAppDownload.is_start = "";
            eventAppDownload.file_type = isApk ? "" : "APK";
            eventAppDownload.originating_app_name = installAppName;
            eventAppDownload.set__items("game", galtenorAppInfo.appPackageName);
            // game_type is written only when getGameType returns a non-empty label, leaving the
            // bean's value otherwise.
            String gameType = getGameType(galtenorAppInfo);
            if (!TextUtils.isEmpty(gameType)) {
                eventAppDownload.game_type = gameType;
            }
            BiEventUploader.getInstance().upload(eventAppDownload);
        }
    }

    public void reportAppUpdateDownload(GaltenorAppInfo galtenorAppInfo,
                                        boolean isUpdate, boolean isApk,
                                        String installAppName) {
        // Unlike the finish reporters, this one has no timing guard, so every call uploads.
        BiEventAppDownload eventAppDownload = new BiEventAppDownload();
        eventAppDownload.game_version = "" + galtenorAppInfo.serverVc;
        eventAppDownload.game_update_time = galtenorAppInfo.appUpdateTime;
        eventAppDownload.current_page = galtenorAppInfo.fromPage;
        eventAppDownload.game_packagename = galtenorAppInfo.getAppPackageName();
        eventAppDownload.expose_banner_area = galtenorAppInfo.fromPageArea;
        if (!TextUtils.isEmpty(galtenorAppInfo.fromPageAreaPlacement)) {
            eventAppDownload.expose_banner_order = galtenorAppInfo.fromPageAreaPlacement;
        } else {
            eventAppDownload.setPositionWithSpecilOp(galtenorAppInfo.fromPageAreaPosition);
        }
        eventAppDownload.is_update = isUpdate ? "" : "";
        eventAppDownload.is_succeed = "";
        eventAppDownload.current_situation = "";
        eventAppDownload.is_start = "";
        eventAppDownload.file_type = isApk ? "" : "APK";
        eventAppDownload.originating_app_name = installAppName;
        eventAppDownload.set__items("game", galtenorAppInfo.appPackageName);
        BiEventUploader.getInstance().upload(eventAppDownload);
    }

    // 开始下载上报
    public void reportAppDownloadBegin(GaltenorAppInfo galtenorAppInfo, String fileType) {
        // Start event with no duration. is_update is derived from the app's downloadForUpdate
        // flag. file_type is assigned even when the argument is null.
        BiEventAppDownload biEventAppDownload = new BiEventAppDownload();
        biEventAppDownload.game_version = "" + galtenorAppInfo.serverVc;
        biEventAppDownload.game_update_time = galtenorAppInfo.appUpdateTime;
        biEventAppDownload.current_page = galtenorAppInfo.fromPage;
        biEventAppDownload.game_packagename = galtenorAppInfo.getAppPackageName();
        biEventAppDownload.expose_banner_area = galtenorAppInfo.fromPageArea;
        if (!TextUtils.isEmpty(galtenorAppInfo.fromPageAreaPlacement)) {
            biEventAppDownload.expose_banner_order = galtenorAppInfo.fromPageAreaPlacement;
        } else {
            biEventAppDownload.setPositionWithSpecilOp(galtenorAppInfo.fromPageAreaPosition);
        }
        biEventAppDownload.set__items("game", galtenorAppInfo.appPackageName);
        biEventAppDownload.is_start = "";
        biEventAppDownload.current_situation = "";
        biEventAppDownload.originating_app_name = "";
        biEventAppDownload.is_update = !galtenorAppInfo.downloadForUpdate ? "" : "";
        biEventAppDownload.file_type = fileType;
        BiEventUploader.getInstance().upload(biEventAppDownload);
    }

    /**
     * 第三方链接点击事件上报
     */
    public void reportThirdLinkClick(BiAppUploadInfo uploadInfo, String linkName) {
        // A null upload info or null link name drops the event. Otherwise the base fields are
        // copied in through fillUploadBaseInfo.
        if (uploadInfo != null && linkName != null) {
            BiEventThirdLinkClick thirdLinkClick = new BiEventThirdLinkClick();
            fillUploadBaseInfo(uploadInfo, thirdLinkClick);
            thirdLinkClick.keyword_search = uploadInfo.keyword_search;
            // The substring checks run in order and the first match wins. A link containing
            // several markers takes the earliest branch.
            if (linkName.contains("hotplaygames")) {
                thirdLinkClick.link_name = "";
            } else if (linkName.contains("apkpure")) {
                thirdLinkClick.link_name = "apkpure";
            } else if (linkName.contains("")) {
                thirdLinkClick.link_name = "";
            } else {
                thirdLinkClick.link_name = linkName;
            }
            BiEventUploader.getInstance().upload(thirdLinkClick);
        }
    }

    public static void fillUploadBaseInfo(BiAppUploadInfo from, AppBaseInfo to) {
        // Copies page, area, update time, package and version into any AppBaseInfo bean and sets
        // the game item to the package. fromPageAreaPosition is not copied, so callers that need
        // an order set it themselves.
        to.current_page = from.fromPage;
        to.expose_banner_area = from.fromPageArea;
        to.game_update_time = from.appUpdateTime;
        to.game_packagename = from.game_packagename;
        to.game_version = from.serverVc + "";
        to.set__items("game", from.game_packagename);
    }

    /**
     * 下载取消
     */
    public void reportDownloadCancel(String packageName) {
        // Carries only the package name and goes through uploadSilently instead of upload.
        BiEventAppDownload biEventAppDownload = new BiEventAppDownload();
        biEventAppDownload.game_packagename = packageName;
        BiEventUploader.getInstance().uploadSilently(biEventAppDownload);
    }

    /**
     * 下载结果上报
     */
    public void reportDownloadResult(String packageName, boolean isSuccessful, long duration, String situation) {
        // The duration is supplied by the caller, not measured here. The event is routed through
        // uploadDownloadResult.
        BiEventAppDownload biEventAppDownload = new BiEventAppDownload();
        biEventAppDownload.game_packagename = packageName;
        biEventAppDownload.is_succeed = isSuccessful ? "" : "";
        biEventAppDownload.duration = DurationUtil.format(duration);
        biEventAppDownload.current_situation = situation;
        BiEventUploader.getInstance().uploadDownloadResult(biEventAppDownload);
    }

    public void reportAppStart(Context context, String
            fromPage, String failReason, int openMode, GaltenorAppInfo galtenorAppInfo, String bannerArea, int bannerOrder) {
        // openMode 2 sends at once with its literal situation and no node details.
        if (openMode == 2) {
            sendAppStartEvent(context, fromPage, "", failReason, openMode, galtenorAppInfo, false, bannerArea, bannerOrder);
        } else if (openMode == 3) {
            ThreadPool.mainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // 隔30秒再上报
                    boolean isInGame = GameUtil2.checkPlatSdk(galtenorAppInfo.getAppPackageName());
                    sendAppStartEvent(context, fromPage, isInGame
                                    ? "" : "",
                            failReason, openMode, galtenorAppInfo,
                            true, bannerArea, bannerOrder);
                }
            }, 30 * 1000);
        } else if (openMode == 1) {
            sendAppStartEvent(context, fromPage,
                    "", failReason, openMode, galtenorAppInfo,
                    false, bannerArea, bannerOrder);
        } else {
            sendAppStartEvent(context, fromPage, null, failReason, openMode, galtenorAppInfo,
                    false, bannerArea, bannerOrder);
        }
    }

    /**
     * Sends with no banner area and an order of -1, which sendAppStartEvent treats as "leave
     * expose_banner_order unset".
     */
    private void reportAppStartWithDefaults(Context context, String
            fromPage, String openSituation, String failReason, int openMode, GaltenorAppInfo galtenorAppInfo, boolean
                                                    includeNode) {
        sendAppStartEvent(context, fromPage, openSituation, failReason, openMode, galtenorAppInfo,
                includeNode, null, -1);
    }

    public void sendAppStartEvent(final Context context, final String fromPage,
                                  final String openSituation, final String failReason, final int openMode, final GaltenorAppInfo galtenorAppInfo,
                                  final boolean includeNode, final String bannerArea, final int bannerOrder) {
        // All the work runs on ThreadPool.statistic: preference reads and writes, repository
        // queries and the upload. The caller returns before the event is built.
        ThreadPool.statistic(new Runnable() {
            @Override
            public void run() {
                BiEventAppStart eventAppStart = new BiEventAppStart();
                // fillNodeIp adds node and address fields only for openMode 2 or 3. Other modes
                // leave them unset.
                fillNodeIp(context, eventAppStart, galtenorAppInfo.getAppPackageName(), openMode, includeNode);

                eventAppStart.current_page = fromPage;
                eventAppStart.expose_banner_area = bannerArea;
                // bannerOrder is zero-based and reported one-based. Example: 0 is reported as "1".
                // A negative order leaves the field unset.
                if (bannerOrder >= 0) {
                    eventAppStart.expose_banner_order = (bannerOrder + 1) + "";
                }
                eventAppStart.game_update_time = galtenorAppInfo.appUpdateTime;
                eventAppStart.game_version = galtenorAppInfo.getVersionName();
                eventAppStart.open_situation = openSituation;
                eventAppStart.is_auto_open = galtenorAppInfo.isAutoStart ? "" : "";
                // The log line records the A/B group for auto-started launches only. It does not
                // change the event.
                if (galtenorAppInfo.isAutoStart) {
                    Log.d("BiMainJarUploadHelper", "is_auto_start_game  = " + AbTestConfig.getAutoStartGameGroup());
                }
                eventAppStart.failure_reason = failReason;
                eventAppStart.game_packagename = galtenorAppInfo.getAppPackageName();
                eventAppStart.set__items("game", galtenorAppInfo.appPackageName);

                //是否在圈子里面在线
                if (CircleMsgRepository.isInCircleTeam(galtenorAppInfo.getAppPackageName())) {
                    eventAppStart.is_team_online = "";
                }

                //用户选择的区域
                String user_selected_area;
                // The region name is used only when a previous region index exists and its region
                // id equals the id stored under "<package>_areaid". In every other case the GP
                // region name is used. Example: an index whose id is "x" with a stored "x" keeps
                // that region's name; a stored "y" falls back.
                int preVpnIndex = GSUtil.getPreVpnRegionIndexShowOnly(context);
                if (preVpnIndex >= 0) {
                    String appId = SharedPrefsHelper.open(context, "last_app_bind_proxy")
                            .getString(galtenorAppInfo.getAppPackageName() + "_areaid", "");
                    String regionId = GSUtil.getRegionIdByIndex(context, preVpnIndex);
                    String regionName = GSUtil.getRegionName(context, preVpnIndex);
                    user_selected_area = regionName;
                    if (TextUtils.isEmpty(regionId) || !TextUtils.equals(regionId, appId)) {
                        user_selected_area = GSUtil.getGpRegionName(context);
                    }
                } else {
                    user_selected_area = GSUtil.getGpRegionName(context);
                }
                eventAppStart.user_selected_area = user_selected_area;
                eventAppStart.vm_version = GameUtil.getIntance().getCurrentCompVersion(context);
                eventAppStart.business_type = galtenorAppInfo.getBusinessType();
                eventAppStart.game_tag = galtenorAppInfo.game_tag;
                // Tracks distinct launched packages. Registered plugins, web packages and one
                // fixed package name are never added.
                Set<String> startGameSet = SharedPrefsHelper.open(context, "sp_config")
                        .getStringSet("sp_key_start_game_set", new HashSet<>());
                if (!PluginUtil.isRegisteredPlugin(galtenorAppInfo.getAppPackageName())
                        && !PluginUtil.isWebPackage(galtenorAppInfo.getAppPackageName())
                        && !"com.google.ar.core".equals(galtenorAppInfo.getAppPackageName())
                ) {
                    // A package is added and saved only on its first launch. Example: the set {a,
                    // b} becomes {a, b, c} when c starts, giving game_start_num 3; relaunching a
                    // leaves the count at 3.
                    if (!startGameSet.contains(galtenorAppInfo.getAppPackageName())) {
                        startGameSet.add(galtenorAppInfo.getAppPackageName());
                        SharedPrefsHelper.open(context, "sp_config").putStringSet2("sp_key_start_game_set", startGameSet);
                    }
                }
                // The count is read after any insertion, so the first launch of a new game
                // includes itself.
                eventAppStart.game_start_num = startGameSet.size();
                String gameProxyState = ProcessManager.getGameProxyState(galtenorAppInfo.getAppPackageName());
                eventAppStart.sslocal_state = gameProxyState;
                String gameType = getGameType(galtenorAppInfo);
                if (!TextUtils.isEmpty(gameType)) {
                    eventAppStart.game_type = gameType;
                }
                BiEventUploader.getInstance().upload(eventAppStart);
            }
        });
    }

    /**
     * A null or empty fromPage on the app is replaced by a literal before both reports.
     */
    public void reportAppStartDelayed(final Context context, final GaltenorAppInfo galtenorAppInfo) {
        final String fromPage;
        if (!StringUtils.isEmpty(galtenorAppInfo.fromPage)) {
            fromPage = galtenorAppInfo.fromPage;
        } else {
            fromPage = "";
        }
        // Two events per call: mode 2 at once without node details, then mode 3 after 30 seconds
        // with node details. Both use no banner area and no order.
        BiUploadHelper.getInstance().reportAppStartWithDefaults(context, fromPage, "", null, 2, galtenorAppInfo, false);
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                BiUploadHelper.getInstance().reportAppStartWithDefaults(context, fromPage, "", null, 3, galtenorAppInfo, true);
            }
        }, 30 * 1000);
    }

    public void reportAppLaunch(Context context, String
            fromPage, int openMode, String openSituation, GaltenorAppInfo galtenorAppInfo) {
        // The caller picks the mode and situation. Node details are never requested, even for
        // modes 2 and 3, and no banner area or order is sent.
        reportAppStartWithDefaults(context, fromPage, openSituation, null, openMode, galtenorAppInfo, false);
    }

    public void reportAppLaunchWithArea(Context context, String
            fromPage, int openMode, GaltenorAppInfo galtenorAppInfo) {
        // Goes through reportAppStart's mode dispatch using the app's own area and zero-based
        // position, so mode 3 here also takes the 30-second delay.
        reportAppStart(context, fromPage, null, openMode,
                galtenorAppInfo, galtenorAppInfo.fromPageArea, galtenorAppInfo.fromPageAreaPosition);
    }

    /**
     * 上报 App 运行时长
     */
    public void reportAppRunning(final Context context, final String packageName, long duration) {
        // Zero or negative durations are dropped before any thread work starts.
        if (duration > 0) {
            sendAppStopRunning(context, packageName, duration);
        }
    }

    public void sendAppStopRunning(final Context context, final String packageName, final long duration) {
        // Runs on the statistic pool because it queries the repository. A package with no app row
        // produces no event.
        ThreadPool.statistic(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(packageName);
                if (galtenorAppInfo != null) {
                    BiEventAppStopRunning eventAppStopRunning = new BiEventAppStopRunning();

                    if (duration > 0) {
                        // playing_duration is the raw number turned into a string, unlike the
                        // DurationUtil.format used elsewhere.
                        eventAppStopRunning.playing_duration = String.valueOf(duration);
                        eventAppStopRunning.game_packagename = galtenorAppInfo.getAppPackageName();
                        eventAppStopRunning.set__items("game", galtenorAppInfo.appPackageName);
                        eventAppStopRunning.game_update_time = galtenorAppInfo.appUpdateTime;
                        eventAppStopRunning.game_version = galtenorAppInfo.serverVc + "";

                        // copyRecords returns the records grouped by source key. Statistics are
                        // computed only when the map has entries, and clearRecords afterwards
                        // means the next stop event starts from an empty store.
                        Map<String, ConcurrentLinkedQueue<RecordNetDataBean>> copyRecordNetDataBeans = ReportNetDataService.copyRecords();
                        if (copyRecordNetDataBeans.size() > 0) {
                            // Averages divide by the count of records with a positive value.
                            // Maxima cover all records. Example: delays 50, 150 and 0 give a total
                            // of 200 over 2 records, an average of 100, and one record at or above
                            // 100.
                            ConcurrentLinkedQueue<RecordNetDataBean> nodeRecords = copyRecordNetDataBeans.get("node_game");
                            if (nodeRecords != null && nodeRecords.size() > 0) {
                                long maxDownload = 0;
                                int delayCount = 0;
                                int maxTTLTime = 0;
                                int downloadCount = 0;
                                float maxDelayTime = 0;
                                float delayTotal = 0;
                                int aveTTLTotal = 0;
                                int ttlCount = 0;
                                int count = 0;
                                float packageLoseRateTotal = 0;
                                long aveDownloadTotal = 0;
                                for (RecordNetDataBean recordNetDataBean : nodeRecords) {
                                    delayTotal += recordNetDataBean.getDelay();
                                    aveTTLTotal += recordNetDataBean.getTtl();
                                    aveDownloadTotal = (long) (aveDownloadTotal + recordNetDataBean.getAveDownload());
                                    if (recordNetDataBean.getDelay() > 0) {
                                        delayCount++;
                                    }
                                    if (recordNetDataBean.getTtl() > 0) {
                                        ttlCount++;
                                    }
                                    if (recordNetDataBean.getAveDownload() > 0) {
                                        downloadCount++;
                                    }
                                    packageLoseRateTotal += recordNetDataBean.getPackageLoseRate();
                                    maxDelayTime = Math.max(maxDelayTime, recordNetDataBean.getDelay());
                                    maxTTLTime = Math.max(maxTTLTime, recordNetDataBean.getTtl());
                                    maxDownload = Math.max(maxDownload, recordNetDataBean.getMaxDownload());
                                    if (recordNetDataBean.getDelay() >= 100) {
                                        count++;
                                    }
                                }

                                // With no positive delays this is 0f. The divisions then give NaN,
                                // and Java casts NaN to int as 0, which is why ave_delay and
                                // variance come out as 0 here.
                                float delayCountFloat = delayCount;
                                int aveDelayTotal = (int) Math.ceil(delayTotal / delayCountFloat);
                                float variance = 0;
                                // The variance uses the rounded-up average, and only records with
                                // a positive delay contribute. Example: delays 50 and 150 around
                                // 100 add 2500 + 2500 = 5000.
                                if (aveDelayTotal > 0) {
                                    for (RecordNetDataBean recordNetDataBean : nodeRecords) {
                                        if (recordNetDataBean.getDelay() > 0) {
                                            variance += (recordNetDataBean.getDelay() - aveDelayTotal) * (recordNetDataBean.getDelay() - aveDelayTotal);
                                        }
                                    }
                                }

                                if (delayCount == 0) {
                                    eventAppStopRunning.ave_delay = 0;
                                } else {
                                    eventAppStopRunning.ave_delay = aveDelayTotal;
                                }
                                if (ttlCount == 0) {
                                    eventAppStopRunning.ave_ttl = 0;
                                } else {
                                    // Integer division. Example: a TTL total of 130 over 3 records
                                    // gives 43.
                                    eventAppStopRunning.ave_ttl = aveTTLTotal / ttlCount;
                                }
                                if (downloadCount == 0) {
                                    eventAppStopRunning.ave_download = 0;
                                } else {
                                    // The total is divided by 1024 and then by the count, both as
                                    // integers. Example: 3072000 over 2 records gives 3000 / 2 =
                                    // 1500.
                                    eventAppStopRunning.ave_download = (int) (aveDownloadTotal / 1024L / downloadCount);
                                }
                                eventAppStopRunning.packet_loss_rate = String.format("", packageLoseRateTotal / nodeRecords.size());
                                // Rounds the largest delay up to the next whole number before
                                // storing it as an int.
                                eventAppStopRunning.max_delay = (int) Math.ceil(maxDelayTime);
                                eventAppStopRunning.max_ttl = maxTTLTime;
                                eventAppStopRunning.max_download = (int) (maxDownload / 1024L);
                                // Divides by the number of positive-delay records, a population
                                // variance. Example: 5000 over 2 gives 2500.
                                eventAppStopRunning.variance_delay = (int) (variance / delayCountFloat);
                                eventAppStopRunning.above_100ms_frequency = String.format("", count * 1.0f / delayCountFloat);
                            }

                            // The second queue gets delay statistics only. Its above-100 and loss
                            // rates divide by the total record count, while the average and
                            // variance divide by the positive-delay count.
                            ConcurrentLinkedQueue<RecordNetDataBean> recordNetDataBeansWithBaidu = copyRecordNetDataBeans.get("baidu");
                            if (recordNetDataBeansWithBaidu != null && recordNetDataBeansWithBaidu.size() > 0) {
                                //延迟大于0的记录数
                                int delayCount = 0;
                                //延迟超100毫秒的记录数
                                int count = 0;
                                //延迟总和
                                float delayTotal = 0;
                                //丢包率总和
                                float agraveDelayRate = 0;
                                //最大延迟
                                float maxDelayTime = 0;
                                for (RecordNetDataBean recordNetDataBean : recordNetDataBeansWithBaidu) {
                                    delayTotal += recordNetDataBean.getDelay();
                                    agraveDelayRate += recordNetDataBean.getPackageLoseRate();
                                    maxDelayTime = Math.max(maxDelayTime, recordNetDataBean.getDelay());
                                    if (recordNetDataBean.getDelay() >= 100) {
                                        count++;
                                    }
                                    if (recordNetDataBean.getDelay() > 0) {
                                        delayCount++;
                                    }
                                }
                                // Example: delays 0, 80, 120 and 200 give 3 positive records, an
                                // average of ceil(400 / 3) = 134, and 2 of 4 records at or above
                                // 100.
                                float delayCountFloat = delayCount;
                                int aveDelayTotal = (int) Math.ceil(delayTotal / delayCountFloat);
                                //延迟方差
                                float variance = 0;
                                if (aveDelayTotal > 0) {
                                    for (RecordNetDataBean recordNetDataBean : recordNetDataBeansWithBaidu) {
                                        if (recordNetDataBean.getDelay() > 0) {
                                            // Example continued: (80−134)² + (120−134)² +
                                            // (200−134)² = 2916 + 196 + 4356 = 7468, which divided
                                            // by 3 gives 2489 as an int.
                                            variance += (recordNetDataBean.getDelay() - aveDelayTotal) * (recordNetDataBean.getDelay() - aveDelayTotal);
                                        }
                                    }
                                }
                                if (delayCount == 0) {
                                    eventAppStopRunning.baidu_ave_delay = 0;
                                } else {
                                    eventAppStopRunning.baidu_ave_delay = aveDelayTotal;
                                }
                                eventAppStopRunning.baidu_above_100ms_rate = String.format("", count * 1.0f / recordNetDataBeansWithBaidu.size());
                                eventAppStopRunning.baidu_max_delay = (int) Math.ceil(maxDelayTime);
                                eventAppStopRunning.baidu_packet_loss_rate = String.format("", agraveDelayRate / recordNetDataBeansWithBaidu.size());
                                eventAppStopRunning.baidu_variance_delay = (int) (variance / delayCountFloat);
                            }
                            // Clearing after both queues are read means each batch of records
                            // feeds exactly one stop event.
                            ReportNetDataService.clearRecords();
                        }
                        // With the attribute on, the node item is the per-package proxy address,
                        // falling back to the saved global address. It is omitted when both are
                        // empty. With the attribute off, the node is the fixed "0:0".
                        if (GameTypeHelper.getInstance().isAttributeEnabled(context, packageName)) {
                            String proxyIp = null;
                            if (!TextUtils.isEmpty(packageName)) {
                                proxyIp = SharedPrefsHelper.open(context, "last_app_bind_proxy")
                                        .getString(packageName, "");
                            }
                            if (TextUtils.isEmpty(proxyIp)) {//未能找到游戏包名对应的代理IP时，取已保存的代理IP
                                proxyIp = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id")
                                        .getString("sp_key_config_vpn_ip_and_port", "");
                            }
                            if (!TextUtils.isEmpty(proxyIp)) {
                                eventAppStopRunning.set__items("node", proxyIp);
                            }
                        } else {
                            eventAppStopRunning.set__items("node", "0:0");
                        }

                        BiEventUploader.getInstance().upload(eventAppStopRunning);
                    }
                }
            }
        });
    }

    // 导入游戏上报
    public void reportAppImport(GaltenorAppInfo galtenorAppInfo, String page, String keywords, boolean isSucceed,
                                String folderName, String filePath) {
        // The version is the local version code rather than serverVc. folderName goes into
        // game_property_type and filePath into import_type.
        BiEventAppImport importEvent = new BiEventAppImport();
        importEvent.keyword_search = keywords;
        importEvent.current_page = page;
        importEvent.is_succeed = isSucceed ? "" : "";
        importEvent.game_version = "" + galtenorAppInfo.getVersionCode();
        importEvent.game_packagename = galtenorAppInfo.getAppPackageName();
        importEvent.game_property_type = folderName;
        importEvent.import_type = filePath;
        importEvent.set__items("game", galtenorAppInfo.appPackageName);
        String gameType = getGameType(galtenorAppInfo);
        if (!TextUtils.isEmpty(gameType)) {
            importEvent.game_type = gameType;
        }
        BiEventUploader.getInstance().upload(importEvent);
    }

    public void reportAppImportWithButton(GaltenorAppInfo galtenorAppInfo, String page,
                                          String keywords, boolean isSucceed,
                                          String folderName, String filePath,
                                          String buttonName, String buttonFunction) {
        // Same mapping as reportAppImport, plus the button name and function fields.
        BiEventAppImport importEvent = new BiEventAppImport();
        importEvent.keyword_search = keywords;
        importEvent.current_page = page;
        importEvent.is_succeed = isSucceed ? "" : "";
        importEvent.game_version = "" + galtenorAppInfo.getVersionCode();
        importEvent.game_packagename = galtenorAppInfo.getAppPackageName();
        importEvent.game_property_type = folderName;
        importEvent.import_type = filePath;
        importEvent.button_function = buttonFunction;
        importEvent.button_name = buttonName;
        importEvent.set__items("game", galtenorAppInfo.appPackageName);
        String gameType = getGameType(galtenorAppInfo);
        if (!TextUtils.isEmpty(gameType)) {
            importEvent.game_type = gameType;
        }
        BiEventUploader.getInstance().upload(importEvent);
    }

    /**
     * The bean is uploaded exactly as the caller filled it.
     */
    public void reportPurchaseGoods(BiEventPurchaseGoods purchaseGoods) {
        BiEventUploader.getInstance().upload(purchaseGoods);
    }

    public void reportLyLogin(BiEventLyLogin lyLoginEvent) {
        BiEventUploader.getInstance().upload(lyLoginEvent);
    }

    // 权限操作
    public void reportPermission(BiEventPermission permissionEvent) {
        BiEventUploader.getInstance().upload(permissionEvent);
    }

    /**
     * “登录Google账号”功能使用情况
     */
    public void reportGoogleLogin(Context context, boolean isSuccess, String reason) {
        // gp_IP is read from its own key in the same preferences file that holds the general proxy
        // address. An unset key gives the literal default.
        BiEventLoginGoogleAccount loginGoogleAccountEvent = new BiEventLoginGoogleAccount();
        loginGoogleAccountEvent.failure_reason = reason;
        loginGoogleAccountEvent.is_succeed = isSuccess ? "" : "";
        String proxyIp = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_id_and_port_for_gp", "");
        loginGoogleAccountEvent.gp_IP = proxyIp;
        BiEventUploader.getInstance().upload(loginGoogleAccountEvent);
    }


    // 内容上报
    public void reportContent(BiEventContent contentEvent) {
        // Uses the normal upload path. reportContentSilently with a bean uses uploadSilently
        // instead.
        BiEventUploader.getInstance().upload(contentEvent);
    }

    /**
     * The only difference from reportContent is the uploadSilently route.
     */
    public void reportContentSilently(BiEventContent contentEvent) {
        BiEventUploader.getInstance().uploadSilently(contentEvent);
    }

    // 广告
    public void reportAd(BiEventAd eventAd) {
        BiEventUploader.getInstance().upload(eventAd);
    }

    // 浏览页面
    public void reportBrowsePage(BiEventBrowsePage eventBrowsePage) {
        BiEventUploader.getInstance().upload(eventBrowsePage);
    }

    // 点击按钮
    public void reportClick(BiEventClick eventClick) {
        BiEventUploader.getInstance().upload(eventClick);
    }

    // 功能展示
    public void reportFeatureDisplay(BiEventFeatureDisplay display) {
        BiEventUploader.getInstance().upload(display);
    }

    public void reportClickSimple(String pageName, String positionName, String buttonName, String isAuthorize) {
        // positionName is written to dialog_name and isAuthorize to page_type. There is no game or
        // banner field.
        BiEventClick eventClick = new BiEventClick();
        eventClick.current_page = pageName;
        eventClick.dialog_name = positionName;
        eventClick.button_name = buttonName;
        eventClick.page_type = isAuthorize;
        BiEventUploader.getInstance().upload(eventClick);
    }

    public void reportClickWithAppInfoDetail(String pageName, String positionName, String buttonName, String button_function, String gamePackage, String gameType) {
        // The package fills both game_packagename and the game item. The gameType argument is not
        // written to the event.
        BiEventClick eventClick = new BiEventClick();
        eventClick.current_page = pageName;
        eventClick.dialog_name = positionName;
        eventClick.button_name = buttonName;
        eventClick.button_function = button_function;
        eventClick.game_packagename = gamePackage;
        eventClick.set__items("game", gamePackage);
        BiEventUploader.getInstance().upload(eventClick);
    }

    public void reportDialogClickWithFunction(String pageName, String positionName, String buttonName, String button_function) {
        // Like reportClickSimple with four arguments, but it writes button_function instead of
        // page_type.
        BiEventClick eventClick = new BiEventClick();
        eventClick.current_page = pageName;
        eventClick.dialog_name = positionName;
        eventClick.button_name = buttonName;
        eventClick.button_function = button_function;
        BiEventUploader.getInstance().upload(eventClick);
    }


    public void reportDialogShowForGame(String dialogName, String gamePackage, String currentPage) {
        // Dialog-show event whose game item is the given package. game_packagename stays unset.
        BiEventDialogShow dialogShowEvent = new BiEventDialogShow();
        dialogShowEvent.dialog_name = dialogName;
        dialogShowEvent.current_page = currentPage;
        dialogShowEvent.set__items("game", gamePackage);
        BiEventUploader.getInstance().upload(dialogShowEvent);
    }

    // 弹框显示
    public void reportDialogShow(String dialogName) {
        // Only dialog_name is set. Every other field keeps the bean's default.
        BiEventDialogShow dialogShowEvent = new BiEventDialogShow();
        dialogShowEvent.dialog_name = dialogName;
        BiEventUploader.getInstance().upload(dialogShowEvent);
    }

    public void reportDialogShowWithPage(String dialogName, String currentPage) {
        BiEventDialogShow dialogShowEvent = new BiEventDialogShow();
        dialogShowEvent.dialog_name = dialogName;
        dialogShowEvent.current_page = currentPage;
        BiEventUploader.getInstance().upload(dialogShowEvent);
    }

    public void reportDialogShowWithType(String dialogName, String currentPage, String dialogType, String packageName) {
        // Sets game_packagename but not the game item, unlike reportDialogShowForGame.
        BiEventDialogShow dialogShowEvent = new BiEventDialogShow();
        dialogShowEvent.dialog_name = dialogName;
        dialogShowEvent.current_page = currentPage;
        dialogShowEvent.dialog_type = dialogType;
        dialogShowEvent.game_packagename = packageName;
        BiEventUploader.getInstance().upload(dialogShowEvent);
    }

    public void reportToastShow(String toastName, String currentPage) {
        // Toasts reuse the dialog-show bean, filling toast_name instead of dialog_name.
        BiEventDialogShow dialogShowEvent = new BiEventDialogShow();
        dialogShowEvent.toast_name = toastName;
        dialogShowEvent.current_page = currentPage;
        BiEventUploader.getInstance().upload(dialogShowEvent);
    }

    public void reportToastShowWithType(String toastName, String currentPage, String dialogType) {
        BiEventDialogShow dialogShowEvent = new BiEventDialogShow();
        dialogShowEvent.toast_name = toastName;
        dialogShowEvent.current_page = currentPage;
        dialogShowEvent.dialog_type = dialogType;
        BiEventUploader.getInstance().upload(dialogShowEvent);
    }

    public void reportDialogShowForApp(String dialogName, GaltenorAppInfo galtenorAppInfo) {
        // A null app still uploads the dialog event, just without a game item.
        BiEventDialogShow dialogShowEvent = new BiEventDialogShow();
        dialogShowEvent.dialog_name = dialogName;
        if (galtenorAppInfo != null) {
            dialogShowEvent.set__items("game", galtenorAppInfo.appPackageName);
        }
        BiEventUploader.getInstance().upload(dialogShowEvent);
    }

    /**
     * 点击按钮
     */
    public void reportClickSimple(String currentPage, String exposeBannerArea, String pageType,
                                  String buttonName, String buttonFunction) {
        // Forwards with a literal submit-information value.
        reportClickWithSubmit(currentPage, exposeBannerArea, pageType, buttonName, buttonFunction, "");
    }

    /**
     * 点击按钮（带商品信息：类型、名称、价格、货币类型、数量）
     */
    public void reportClickSimple(String currentPage, String exposeBannerArea, String pageType, String buttonName,
                                  String buttonFunction, String type, String name, String price, String typeGoods,
                                  String nums) {
        // Forwards the goods details unchanged. The field mapping is in reportClickWithGameDialog.
        reportClickWithGameDialog(currentPage, exposeBannerArea, pageType, buttonName, buttonFunction, type, name, price,
                typeGoods, nums);
    }

    public void reportClickWithSubmit(String currentPage, String exposeBannerArea, String pageType,
                                      String buttonName, String buttonFunction, String submitInformation) {
        // All six values go straight into the click bean, which is then sent through reportClick.
        BiEventClick click = new BiEventClick();
        click.current_page = currentPage;
        click.expose_banner_area = exposeBannerArea;
        click.button_function = buttonFunction;
        click.button_name = buttonName;
        click.page_type = pageType;
        click.button_to_submit_information = submitInformation;
        reportClick(click);
    }

    public void reportClickWithDialog(String currentPage, String exposeBannerArea, String pageType,
                                      String buttonName, String buttonFunction, String dialogName) {
        BiEventClick click = new BiEventClick();
        click.current_page = currentPage;
        click.expose_banner_area = exposeBannerArea;
        click.button_function = buttonFunction;
        click.button_name = buttonName;
        click.page_type = pageType;
        click.dialog_name = dialogName;
        reportClick(click);
    }

    public void reportClickWithGame(String currentPage, String exposeBannerArea,
                                    String buttonName, String buttonFunction, String dialogName, String positionName,
                                    String bankName) {
        // positionName fills both game_packagename and the game item. pageType is not part of this
        // overload.
        BiEventClick click = new BiEventClick();
        click.current_page = currentPage;
        click.expose_banner_area = exposeBannerArea;
        click.button_function = buttonFunction;
        click.button_name = buttonName;
        click.dialog_name = dialogName;
        click.game_packagename = positionName;
        click.set__items("game", positionName);
        reportClick(click);
    }

    public void reportPageClick(String fromPage, String pageClassName) {
        // Only the page and the button name are set.
        BiEventClick click = new BiEventClick();
        click.current_page = fromPage;
        click.button_name = pageClassName;
        reportClick(click);
    }

    public void reportClickWithGameName(String fromPage, String pageClassName, String gamePackageName, String gameName) {
        // gamePackageName goes into button_name, pageClassName into dialog_name, and gameName
        // becomes the game item.
        BiEventClick click = new BiEventClick();
        click.current_page = fromPage;
        click.button_name = gamePackageName;
        click.dialog_name = pageClassName;
        click.set__items("game", gameName);
        reportClick(click);
    }

    public void reportClickWithGameDialog(String currentPage, String exposeBannerArea, String pageType,
                                          String buttonName, String buttonFunction, String type, String name,
                                          String price, String typeGoods, String nums) {
        // Goods mapping: type to goods_type, name to vip_package_type, price to vip_package_price,
        // typeGoods to account_num, and nums to account_price.
        BiEventClick click = new BiEventClick();
        click.current_page = currentPage;
        click.expose_banner_area = exposeBannerArea;
        click.button_function = buttonFunction;
        click.button_name = buttonName;
        click.page_type = pageType;
        click.goods_type = type;
        click.vip_package_type = name;
        click.vip_package_price = price;
        click.account_num = typeGoods;
        click.account_price = nums;
        reportClick(click);
    }


    public void reportClickWithGameSuffix(String currentPage, String exposeBannerArea, String pageType,
                                          String buttonName, String buttonFunction, String dialogName,
                                          String bankName) {
        // dialogName fills game_packagename and bankName becomes the game item.
        BiEventClick click = new BiEventClick();
        click.current_page = currentPage;
        click.expose_banner_area = exposeBannerArea;
        click.button_function = buttonFunction;
        click.button_name = buttonName;
        click.page_type = pageType;
        click.game_packagename = dialogName;
        click.set__items("game", bankName);
        reportClick(click);
    }

    public void reportClickWithDialogAndApp(String currentPage, String exposeBannerArea, String pageType,
                                            String buttonName, String buttonFunction, String gamePackageName, String dialogName) {
        // Writes the game package to game_packagename only, without a game item.
        BiEventClick click = new BiEventClick();
        click.current_page = currentPage;
        click.expose_banner_area = exposeBannerArea;
        click.button_function = buttonFunction;
        click.button_name = buttonName;
        click.page_type = pageType;
        click.game_packagename = gamePackageName;
        click.dialog_name = dialogName;
        reportClick(click);
    }

    public void reportClickWithDialogType(String currentPage, String dialogName, String dialogType,
                                          String buttonName, String buttonFunction) {
        // Sets dialog_type along with the dialog name, with no banner area.
        BiEventClick click = new BiEventClick();
        click.current_page = currentPage;
        click.button_function = buttonFunction;
        click.button_name = buttonName;
        click.dialog_name = dialogName;
        click.dialog_type = dialogType;
        reportClick(click);
    }


    public void reportClickWithContent(final Context context,
                                       final String currentPage, final String exposeBannerArea, final String pageType,
                                       final String buttonName, final String buttonFunction, final String positionName) {
        // Runs on ThreadPool.io because positionName is looked up as a package in the repository.
        // An empty name, or a package with no row, sends the click without game fields.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo galtenorAppInfo = null;
                if (!TextUtils.isEmpty(positionName)) {
                    galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(positionName);
                }
                BiEventClick click = new BiEventClick();
                click.current_page = currentPage;
                click.expose_banner_area = exposeBannerArea;
                click.button_function = buttonFunction;
                click.button_name = buttonName;
                click.page_type = pageType;
                if (galtenorAppInfo != null) {
                    click.game_name = galtenorAppInfo.getAppName();
                    click.game_packagename = galtenorAppInfo.getAppPackageName();
                    click.set__items("game", galtenorAppInfo.appPackageName);
                }
                reportClick(click);
            }
        });
    }

    public void reportClickWithDialogAndGame(final Context context,
                                             final String currentPage, final String exposeBannerArea, final String pageType,
                                             final String buttonName, final String buttonFunction, final String positionName, String dialogName) {
        // Same lookup and fallback as reportClickWithContent, with dialog_name added.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo galtenorAppInfo = null;
                if (!TextUtils.isEmpty(positionName)) {
                    galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(positionName);
                }
                BiEventClick click = new BiEventClick();
                click.current_page = currentPage;
                click.expose_banner_area = exposeBannerArea;
                click.button_function = buttonFunction;
                click.button_name = buttonName;
                click.page_type = pageType;
                click.dialog_name = dialogName;
                if (galtenorAppInfo != null) {
                    click.game_name = galtenorAppInfo.getAppName();
                    click.game_packagename = galtenorAppInfo.getAppPackageName();
                    click.set__items("game", galtenorAppInfo.appPackageName);
                }
                reportClick(click);
            }
        });
    }

    public void reportClickWithAppInfo(String currentPage, String exposeBannerArea, String pageType,
                                       String buttonName, String buttonFunction, GaltenorAppInfo galtenorAppInfo) {
        // Synchronous variant that takes the app object directly. A null app sends a click without
        // game name, package or item.
        BiEventClick click = new BiEventClick();
        click.current_page = currentPage;
        click.expose_banner_area = exposeBannerArea;
        click.button_function = buttonFunction;
        click.button_name = buttonName;
        click.page_type = pageType;
        if (galtenorAppInfo != null) {
            click.game_name = galtenorAppInfo.getAppName();
            click.game_packagename = galtenorAppInfo.getAppPackageName();
            click.set__items("game", galtenorAppInfo.appPackageName);
        }
        reportClick(click);
    }

    public void reportClickWithAppInfoDatafinder(String currentPage, String exposeBannerArea, String pageType,
                                                 String buttonName, String buttonFunction, GaltenorAppInfo galtenorAppInfo) {
        // The game item is the app's datafinder_game_id instead of its package name. That is the
        // only difference from reportClickWithAppInfo.
        BiEventClick click = new BiEventClick();
        click.current_page = currentPage;
        click.expose_banner_area = exposeBannerArea;
        click.button_function = buttonFunction;
        click.button_name = buttonName;
        click.page_type = pageType;
        if (galtenorAppInfo != null) {
            click.game_name = galtenorAppInfo.getAppName();
            click.game_packagename = galtenorAppInfo.getAppPackageName();
            click.set__items("game", galtenorAppInfo.datafinder_game_id);
        }
        reportClick(click);
    }

    public void reportClickWithDialogAndInfo(String currentPage, String exposeBannerArea,
                                             String dialogName, String pageType, String buttonName,
                                             String buttonFunction, GaltenorAppInfo galtenorAppInfo) {
        // Same as reportClickWithAppInfo plus dialog_name.
        BiEventClick click = new BiEventClick();
        click.current_page = currentPage;
        click.expose_banner_area = exposeBannerArea;
        click.dialog_name = dialogName;
        click.button_function = buttonFunction;
        click.button_name = buttonName;
        click.page_type = pageType;
        if (galtenorAppInfo != null) {
            click.game_name = galtenorAppInfo.getAppName();
            click.game_packagename = galtenorAppInfo.getAppPackageName();
            click.set__items("game", galtenorAppInfo.appPackageName);
        }
        reportClick(click);
    }

    public void reportSearchClick(String currentPage, String exposeBannerArea, String currentSituation,
                                  String keywordSearch) {
        // The button, function and page-type values are fixed literals. The caller's situation
        // goes into search_way.
        BiEventClick click = new BiEventClick();
        click.current_page = currentPage;
        click.expose_banner_area = exposeBannerArea;
        click.button_function = "";
        click.button_name = "";
        click.page_type = "";
        click.search_way = currentSituation;
        click.keyword_search = keywordSearch;
        reportClick(click);
    }

    public void reportSearchClickWithOrder(String currentPage, String exposeBannerArea, String searchWay,
                                           String keywordSearch, String buttonName, String exposeBannerOrder) {
        // Like reportSearchClick, but the caller supplies the button name and the order string.
        BiEventClick click = new BiEventClick();
        click.current_page = currentPage;
        click.expose_banner_area = exposeBannerArea;
        click.expose_banner_order = exposeBannerOrder;
        click.button_function = "";
        click.button_name = buttonName;
        click.page_type = "";
        click.search_way = searchWay;
        click.keyword_search = keywordSearch;
        reportClick(click);
    }

    /**
     * 添加线路节点信息
     *
     * @param includeNode true时包含节点信息
     */
    private void fillNodeIp(Context context, BiEventAppStart eventAppStart,
                            String packageName, int openMode, boolean includeNode) {
        // Modes other than 2 and 3 leave the event untouched.
        if (openMode == 2 || openMode == 3) {
            // The node item is added only when includeNode is true. With the attribute off it is
            // the fixed "0:0"; with it on, it is the saved address, or nothing when that address
            // is empty.
            if (includeNode) {
                boolean attrEnable = GameTypeHelper.getInstance().isAttributeEnabled(context, packageName);
                if (attrEnable) {
                    String sp_config_vpn_ip_and_port = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "");
                    if (!TextUtils.isEmpty(sp_config_vpn_ip_and_port)) {
                        eventAppStart.set__items("node", sp_config_vpn_ip_and_port);
                    }
                } else {
                    eventAppStart.set__items("node", "0:0");
                }
            }

            // gp_IP and load_IP read the same key, the package name, so they hold the same value.
            // down_IP reads "<package>_download".
            String gp_ip = SharedPrefsHelper.open(context, "last_app_bind_proxy")
                    .getString(packageName + "", "");
            String originPackageName = packageName;
            String load_ip = SharedPrefsHelper.open(context, "last_app_bind_proxy")
                    .getString(originPackageName + "", "");
            String down_ip = SharedPrefsHelper.open(context, "last_app_bind_proxy")
                    .getString(originPackageName + "_download", "");
            //GP账号登录IP
            eventAppStart.gp_IP = gp_ip;
            //游戏下载IP
            eventAppStart.down_IP = down_ip;
            //游戏加速IP
            eventAppStart.load_IP = load_ip;
        }
    }

    /**
     * 内容展示埋点上报  模版入口
     */
    public void reportContentSilently(GaltenorAppInfo galtenorAppInfo, String contentType,
                                      String keywordSearch, String searchResult) {
        // Despite the name, this is sent through upload. A null app uploads an event carrying only
        // content_type.
        BiEventContent contentEvent = new BiEventContent();
        if (galtenorAppInfo != null) {
            contentEvent.game_packagename = galtenorAppInfo.getAppPackageName();
            contentEvent.game_update_time = galtenorAppInfo.appUpdateTime;
            contentEvent.set__items("game", galtenorAppInfo.appPackageName);
            contentEvent.game_version = galtenorAppInfo.serverVc + "";
            contentEvent.current_page = galtenorAppInfo.fromPage;
            contentEvent.expose_banner_area = galtenorAppInfo.fromPageArea;
            if (!TextUtils.isEmpty(galtenorAppInfo.fromPageAreaPlacement)) {
                contentEvent.expose_banner_order = galtenorAppInfo.fromPageAreaPlacement;
            } else {
                contentEvent.setPositionWithSpecilOp(galtenorAppInfo.fromPageAreaPosition);
            }
            contentEvent.keyword_search = keywordSearch;
            contentEvent.search_result = searchResult;
        }
        contentEvent.content_type = contentType;
        BiEventUploader.getInstance().upload(contentEvent);
    }

    /**
     * 内容曝光上报
     */
    public void reportContentExpose(GaltenorAppInfo galtenorAppInfo, String currentPage, String exposeBannerArea,
                                    int exposeOrder) {
        // The order always comes from exposeOrder, never from the app's placement string.
        BiEventContent contentEvent = new BiEventContent();
        contentEvent.current_page = currentPage;
        contentEvent.expose_banner_area = exposeBannerArea;
        if (galtenorAppInfo != null) {
            contentEvent.game_packagename = galtenorAppInfo.getAppPackageName();
            contentEvent.game_update_time = galtenorAppInfo.appUpdateTime;
            contentEvent.set__items("game", galtenorAppInfo.appPackageName);
            contentEvent.game_version = galtenorAppInfo.serverVc + "";
        }
        contentEvent.setPositionWithSpecilOp(exposeOrder);
        BiEventUploader.getInstance().upload(contentEvent);
    }

    /**
     * 页面游戏入口相关
     */
    public void reportContentWithPage(GaltenorAppInfo galtenorAppInfo, PageDes des,
                                      int newExposeBannerOrder) {
        BiEventContent contentEvent = new BiEventContent();
        if (galtenorAppInfo != null) {
            contentEvent.game_packagename = galtenorAppInfo.getAppPackageName();
            contentEvent.game_update_time = galtenorAppInfo.appUpdateTime;
            contentEvent.set__items("game", galtenorAppInfo.appPackageName);
            contentEvent.game_version = galtenorAppInfo.serverVc + "";

            // content_type and function_name are chosen by virtual_DisPlay_Icon_Type. Types 1 and
            // 2 also overwrite des.secondArea, which changes the caller's PageDes before it is
            // copied into the event.
            if (galtenorAppInfo.virtual_DisPlay_Icon_Type == 2) {
                contentEvent.content_type = "快捷方式推荐游戏";
                if (des != null) {
                    des.secondArea = "启动页_" + "启动栏_游戏推荐";
                }
            } else if (galtenorAppInfo.virtual_DisPlay_Icon_Type == 1) {
                contentEvent.content_type = "快捷方式本机游戏";
                if (des != null) {
                    des.secondArea = "启动页_" + "启动栏_游戏推荐";
                }
            } else if (galtenorAppInfo.virtual_DisPlay_Icon_Type == 4) {
                contentEvent.content_type = "谷歌帐号活动";
                contentEvent.function_name = "登录谷歌帐号送会员活动入口";
            } else if (galtenorAppInfo.virtual_DisPlay_Icon_Type == 5) {
                // For type 5, content_type is set only when FlagHelper.isEnabled() returns false.
                if (!FlagHelper.isEnabled()) {
                    contentEvent.content_type = "";
                }
            } else if (galtenorAppInfo.virtual_DisPlay_Icon_Type == 8) {
                contentEvent.content_type = "";
                contentEvent.function_name = "";
            } else if (galtenorAppInfo.virtual_DisPlay_Icon_Type == 6) {
                contentEvent.content_type = "";
                contentEvent.function_name = "小程序VIP赠送活动入口";
            }
        }
        if (des != null) {
            contentEvent.current_page = des.firstPage;
            contentEvent.expose_banner_area = des.secondArea;
        }
        // The app's placement string wins over newExposeBannerOrder, the same precedence used for
        // other app-based events.
        if (galtenorAppInfo != null && !TextUtils.isEmpty(galtenorAppInfo.fromPageAreaPlacement)) {
            contentEvent.expose_banner_order = galtenorAppInfo.fromPageAreaPlacement;
        } else {
            contentEvent.setPositionWithSpecilOp(newExposeBannerOrder);
        }
        // Types not listed above leave content_type at the bean's value. The event goes out only
        // if content_type ends up non-empty.
        if (!StringUtils.isEmpty(contentEvent.content_type)) {
            BiEventUploader.getInstance().upload(contentEvent);
        }
    }

    /**
     * 应用商店投放营销应用数据埋点
     */
    public void reportContentMarket(GaltenorAppInfo galtenorAppInfo) {
        // A null app still uploads an empty content event.
        BiEventContent contentEvent = new BiEventContent();
        if (galtenorAppInfo != null) {
            contentEvent.game_packagename = galtenorAppInfo.getAppPackageName();
            contentEvent.game_update_time = galtenorAppInfo.appUpdateTime;
            contentEvent.set__items("game", galtenorAppInfo.appPackageName);
            contentEvent.game_version = galtenorAppInfo.serverVc + "";
            contentEvent.current_page = galtenorAppInfo.fromPage;
            contentEvent.expose_banner_area = galtenorAppInfo.fromPageArea;
            if (!TextUtils.isEmpty(galtenorAppInfo.fromPageAreaPlacement)) {
                contentEvent.expose_banner_order = galtenorAppInfo.fromPageAreaPlacement;
            } else {
                contentEvent.setPositionWithSpecilOp(galtenorAppInfo.fromPageAreaPosition);
            }
            // The jump link is recorded only when market_strategy and market_isjump are both 1 and
            // the link is non-empty.
            if (galtenorAppInfo.market_strategy == 1 && galtenorAppInfo.market_isjump == 1 && !StringUtils.isEmpty(galtenorAppInfo.market_jumplink)) {
                contentEvent.content_type = "";
                contentEvent.link_address = galtenorAppInfo.market_jumplink;
            } else {
                contentEvent.content_type = "";
            }
        }
        BiEventUploader.getInstance().upload(contentEvent);
    }

    /**
     * 应用商店投放营销应用点击事件数据埋点
     */
    public void reportContentPageMarket(GaltenorAppInfo appInfo, PageDes des,
                                        int newExposeBannerOrder) {
        // Uses versionName as the version, and takes the order from the argument rather than the
        // app.
        BiEventContent contentEvent = new BiEventContent();
        if (appInfo != null) {
            contentEvent.game_packagename = appInfo.appPackageName;
            contentEvent.game_update_time = appInfo.appUpdateTime;
            contentEvent.set__items("game", appInfo.appPackageName);
            contentEvent.game_version = appInfo.versionName;
            if (appInfo.market_strategy == 1 && appInfo.market_isjump == 1 && !StringUtils.isEmpty(appInfo.market_jumplink)) {
                contentEvent.content_type = "";
                contentEvent.link_address = appInfo.market_jumplink;
            } else {
                contentEvent.content_type = "";
            }
        }
        if (des != null) {
            contentEvent.current_page = des.firstPage;
            contentEvent.expose_banner_area = des.secondArea;
        }
        contentEvent.setPositionWithSpecilOp(newExposeBannerOrder);
        BiEventUploader.getInstance().upload(contentEvent);
    }

    /**
     * 启动参数埋点上报
     */
    public void reportParamFirstStart(String operate_option, String operate_option_value) {
        // Both values are passed through unchanged.
        BiEventParamFirstStartAppProcess paramFirstStartAppProcess =
                new BiEventParamFirstStartAppProcess();
        paramFirstStartAppProcess.operate_option = operate_option;
        paramFirstStartAppProcess.operate_option_value = operate_option_value;
        BiEventUploader.getInstance().upload(paramFirstStartAppProcess);
    }

    /**
     * 返回启动页布局顶部位置
     */
    public static int getMainTopY(Context context) {
        // Returns 54 dp converted to pixels plus the cached status-bar height. Example: at a
        // density of 2.0 the first part is about 108 px.
        int btopBar = DensityUtil.dip2px(context, 54.0F);
        int statusBarHeightCache = StatusBar.getStatusBarHeightCache(context);
        LogUtil2.d("BiMainJarUploadHelper", "mainTopY btopBar:" + btopBar + " statusBar:" + statusBarHeightCache);
        return btopBar + statusBarHeightCache;
    }

    /**
     * 内容展示埋点上报 绑定曝光数据
     */
    public void bindTrackerViewAppInfo(View view, boolean reportExpose, boolean reportClick,
                                       ViewTrackerRxBus mViewTrackerRxBus, CompositeDisposable mViewTrackerDisposable,
                                       GaltenorAppInfo galtenorAppInfo, int trackerType,
                                       String likeContent) {
        // Views that are not TrackerViewHandle are skipped. Nothing is uploaded here; the bean is
        // bound to the view. The final true is the flag that bindTrackerViewDisplayType computes
        // as disableUpload.
        if (view instanceof TrackerViewHandle) {
            BiEventContent contentEvent = new BiEventContent();
            if (galtenorAppInfo != null) {
                contentEvent.game_packagename = galtenorAppInfo.getAppPackageName();
                contentEvent.game_update_time = galtenorAppInfo.appUpdateTime;
                contentEvent.set__items("game", galtenorAppInfo.appPackageName);
                contentEvent.game_version = galtenorAppInfo.serverVc + "";
                contentEvent.current_page = galtenorAppInfo.fromPage;
                contentEvent.expose_banner_area = galtenorAppInfo.fromPageArea;
                if (!TextUtils.isEmpty(galtenorAppInfo.fromPageAreaPlacement)) {
                    contentEvent.expose_banner_order = galtenorAppInfo.fromPageAreaPlacement;
                } else {
                    contentEvent.setPositionWithSpecilOp(galtenorAppInfo.fromPageAreaPosition);
                }
            }
            contentEvent.content_type = likeContent;
            ViewTrackerUtil.getInstance().bindData(view, contentEvent, reportExpose,
                    reportClick, mViewTrackerRxBus, mViewTrackerDisposable, trackerType, true);
        }
    }

    public void bindTrackerViewAppInfoPage(View view, boolean reportExpose, boolean reportClick,
                                           ViewTrackerRxBus mViewTrackerRxBus, CompositeDisposable mViewTrackerDisposable,
                                           GaltenorAppInfo galtenorAppInfo, int trackerType,
                                           String likeContent, PageDes des, int newExposeBannerOrder) {
        // des is read without a null check, so it must be non-null. The order is reported
        // one-based: 0 becomes "1".
        if (view instanceof TrackerViewHandle) {
            BiEventContent contentEvent = new BiEventContent();
            if (galtenorAppInfo != null) {
                contentEvent.game_packagename = galtenorAppInfo.getAppPackageName();
                contentEvent.game_update_time = galtenorAppInfo.appUpdateTime;
                contentEvent.set__items("game", galtenorAppInfo.appPackageName);
                contentEvent.game_version = galtenorAppInfo.serverVc + "";
            }
            contentEvent.content_type = likeContent;
            contentEvent.current_page = des.firstPage;
            contentEvent.expose_banner_area = des.secondArea;
            contentEvent.expose_banner_order = (newExposeBannerOrder + 1) + "";
            ViewTrackerUtil.getInstance().bindData(view, contentEvent, reportExpose,
                    reportClick, mViewTrackerRxBus, mViewTrackerDisposable, trackerType, true);
        }
    }

    public void bindTrackerViewContentType(View view, boolean reportExpose, boolean reportClick,
                                           ViewTrackerRxBus mViewTrackerRxBus, CompositeDisposable mViewTrackerDisposable,
                                           String contentType) {
        // Area is the fixed launch-function label from BiLabels. No game fields are set.
        if (view instanceof TrackerViewHandle) {
            BiEventContent contentEvent = new BiEventContent();
            contentEvent.content_type = contentType;
            contentEvent.current_page = "";
            contentEvent.expose_banner_area = BiLabels.StorePageLabels.launchFunctionArea;
            ViewTrackerUtil.getInstance().bindData(view, contentEvent, reportExpose,
                    reportClick, mViewTrackerRxBus, mViewTrackerDisposable, 0, true);
        }
    }

    public void bindTrackerViewGame(View view, boolean reportExpose, boolean reportClick,
                                    ViewTrackerRxBus mViewTrackerRxBus,
                                    CompositeDisposable mViewTrackerDisposable, String contentType,
                                    String gamePackageName, String gameName) {
        // An empty gameName falls back to the package name for the game item.
        if (view instanceof TrackerViewHandle) {
            BiEventContent contentEvent = new BiEventContent();
            contentEvent.content_type = contentType;
            contentEvent.current_page = "";
            contentEvent.expose_banner_area = BiLabels.StorePageLabels.launchGameCard;
            contentEvent.game_packagename = gamePackageName;
            if (StringUtils.isEmpty(gameName)) {
                gameName = gamePackageName;
            }
            contentEvent.set__items("game", gameName);
            ViewTrackerUtil.getInstance().bindData(view, contentEvent, reportExpose,
                    reportClick, mViewTrackerRxBus, mViewTrackerDisposable, 0, true);
        }
    }

    public void bindTrackerViewAbTest(View view, boolean reportExpose, boolean reportClick,
                                      ViewTrackerRxBus mViewTrackerRxBus,
                                      CompositeDisposable mViewTrackerDisposable, String contentType,
                                      AbTestGame abTestGame, String gameName) {
        // A null abTestGame binds the event with gameName as given.
        if (view instanceof TrackerViewHandle) {
            BiEventContent contentEvent = new BiEventContent();
            contentEvent.content_type = contentType;
            contentEvent.current_page = "";
            contentEvent.expose_banner_area = BiLabels.StorePageLabels.launchGameCard;

            if (abTestGame != null) {
                contentEvent.game_packagename = abTestGame.getPackageName();
                contentEvent.game_name = abTestGame.getGameName();
                // A gameName of "0", or an empty one, is replaced by the test game's package name.
                if (!StringUtils.isEmpty(gameName)) {
                    if (TextUtils.equals("0", gameName)) {
                        gameName = abTestGame.getPackageName();
                    }
                } else {
                    gameName = abTestGame.getPackageName();
                }

                // A non-empty tool action URL overrides content_type and records the URL and its
                // name as link fields.
                if (!TextUtils.isEmpty(abTestGame.getToolActionUrl())) {
                    contentEvent.content_type = "";
                    contentEvent.link_address = abTestGame.getToolActionUrl();
                    contentEvent.link_mapping_name = abTestGame.getToolActionName();
                }
            }
            contentEvent.set__items("game", gameName);
            ViewTrackerUtil.getInstance().bindData(view, contentEvent, reportExpose,
                    reportClick, mViewTrackerRxBus, mViewTrackerDisposable, 0, true);
        }
    }

    public void bindTrackerViewGameOrder(View view, boolean reportExpose, boolean reportClick,
                                         ViewTrackerRxBus mViewTrackerRxBus, CompositeDisposable
                                                 mViewTrackerDisposable, String contentType, String gamePackageName, String gameName,
                                         String exposeBannerOrder) {
        // The order string is stored exactly as given, without the +1 used elsewhere.
        if (view instanceof TrackerViewHandle) {
            BiEventContent contentEvent = new BiEventContent();
            contentEvent.content_type = contentType;
            contentEvent.current_page = "";
            contentEvent.expose_banner_area = BiLabels.StorePageLabels.launchRecommendArea;
            contentEvent.game_packagename = gamePackageName;
            contentEvent.expose_banner_order = exposeBannerOrder;
            if (StringUtils.isEmpty(gameName)) {
                gameName = gamePackageName;
            }
            contentEvent.set__items("game", gameName);
            ViewTrackerUtil.getInstance().bindData(view, contentEvent, reportExpose,
                    reportClick, mViewTrackerRxBus, mViewTrackerDisposable, 0, true);
        }
    }

    public void bindTrackerViewRanking(View view, boolean reportExpose, boolean reportClick,
                                       ViewTrackerRxBus mViewTrackerRxBus,
                                       CompositeDisposable mViewTrackerDisposable, HorizontalTagBoxBean moduleBean,
                                       int trackerType, int clickPosition, RankingDetailInfo topRankInfo) {
        // clickPosition is zero-based and reported one-based: 0 becomes "1". The package comes
        // from topRankInfo and the page and area from moduleBean.mPage.
        if (view instanceof TrackerViewHandle) {
            BiEventContent contentEvent = new BiEventContent();
            if (topRankInfo != null) {
                contentEvent.game_packagename = topRankInfo.getPkgname();
                contentEvent.set__items("game", topRankInfo.getPkgname());
            }
            if (moduleBean != null && moduleBean.mPage != null) {
                contentEvent.current_page = moduleBean.mPage.firstPage;
                contentEvent.expose_banner_area = moduleBean.mPage.secondArea;
            }
            contentEvent.expose_banner_order = (clickPosition + 1) + "";
            ViewTrackerUtil.getInstance().bindData(view, contentEvent, reportExpose,
                    reportClick, mViewTrackerRxBus, mViewTrackerDisposable, trackerType, true);
        }
    }

    public void bindTrackerViewStoreApp(View view, boolean reportExpose, boolean reportClick,
                                        ViewTrackerRxBus mViewTrackerRxBus,
                                        CompositeDisposable mViewTrackerDisposable, AppModel appModel,
                                        int trackerType, String likeContent) {
        // A null model binds an empty bean, and content_type is then left unset too.
        if (view instanceof TrackerViewHandle) {
            BiEventContent contentEvent = new BiEventContent();
            if (appModel != null) {
                contentEvent.game_packagename = appModel.pkg;
                contentEvent.game_update_time = appModel.game_update_time;
                contentEvent.set__items("game", appModel.pkg);
                contentEvent.game_version = appModel.appVer + "";
                contentEvent.current_page = appModel.fromPage;
                contentEvent.expose_banner_area = appModel.fromPageArea;
                contentEvent.setPositionWithSpecilOp(appModel.fromPageAreaPosition);
                contentEvent.content_type = likeContent;
            }
            ViewTrackerUtil.getInstance().bindData(view, contentEvent, reportExpose,
                    reportClick, mViewTrackerRxBus, mViewTrackerDisposable, trackerType, true);
        }
    }

    public void bindTrackerViewStoreButton(View view, boolean reportExpose, boolean reportClick,
                                           ViewTrackerRxBus mViewTrackerRxBus,
                                           CompositeDisposable mViewTrackerDisposable, AppModel appModel,
                                           int trackerType, String likeContent) {
        // Carries no game fields. button_name comes from the model's name.
        if (view instanceof TrackerViewHandle) {
            BiEventContent contentEvent = new BiEventContent();
            if (appModel != null) {
                contentEvent.current_page = appModel.fromPage;
                contentEvent.expose_banner_area = appModel.fromPageArea;
                contentEvent.setPositionWithSpecilOp(appModel.fromPageAreaPosition);
                contentEvent.content_type = likeContent;
                contentEvent.button_name = appModel.name;
            }
            ViewTrackerUtil.getInstance().bindData(view, contentEvent, reportExpose,
                    reportClick, mViewTrackerRxBus, mViewTrackerDisposable, trackerType, true);
        }
    }

    public void bindTrackerViewEntrance(View view, boolean reportExpose, boolean reportClick,
                                        ViewTrackerRxBus mViewTrackerRxBus,
                                        CompositeDisposable mViewTrackerDisposable, Entrance appModel,
                                        int trackerType, String packageName,
                                        String storeAction, String position,
                                        String functionName) {
        // link_address and link_mapping_name come from the entrance's url and title. A null
        // entrance binds an empty bean.
        if (view instanceof TrackerViewHandle) {
            BiEventContent contentEvent = new BiEventContent();
            if (appModel != null) {
                contentEvent.current_page = "";
                contentEvent.content_type = "";
                contentEvent.link_address = appModel.url;
                contentEvent.link_mapping_name = appModel.title;
                contentEvent.game_packagename = packageName;
                contentEvent.function_name = "";

                contentEvent.expose_banner_order = position;
                contentEvent.expose_banner_area = storeAction;
                contentEvent.set__items("game", packageName);
            }
            ViewTrackerUtil.getInstance().bindData(view, contentEvent, reportExpose,
                    reportClick, mViewTrackerRxBus, mViewTrackerDisposable, trackerType, true);
        }
    }

    public void reportEntryExposure(String fromPage, int position, String pkgName,
                                    String bannerArea, Entrance entrance, String likeButton) {
        // Uploads straight away instead of binding to a view. The entrance is optional and only
        // adds the link fields.
        BiEventContent contentEvent = new BiEventContent();
        contentEvent.game_packagename = pkgName;
        contentEvent.current_page = fromPage;
        contentEvent.expose_banner_area = bannerArea;
        contentEvent.content_effective_exposure = "";
        contentEvent.setPositionWithSpecilOp(position);
        contentEvent.content_type = likeButton;
        if (entrance != null) {
            contentEvent.link_address = entrance.url;
            contentEvent.link_mapping_name = entrance.title;
        }
        BiEventUploader.getInstance().upload(contentEvent);
    }

    /**
     * The caller's dialog bean is uploaded unchanged. Most dialog aliases at the end of the class
     * route here.
     */
    public void reportDialogShowEvent(BiEventDialogShow event) {
        BiEventUploader.getInstance().upload(event);
    }

    /**
     * The send-content bean goes out unchanged. The send-content aliases at the end of the class
     * end here.
     */
    public void reportSendContent(BiSendContentEvent event) {
        BiEventUploader.getInstance().upload(event);
    }

    public void reportAppModelContent(AppModel appModel, String likeContent) {
        // Same fields as bindTrackerViewStoreApp, but uploaded at once.
        BiEventContent contentEvent = new BiEventContent();
        if (appModel != null) {
            contentEvent.game_packagename = appModel.pkg;
            contentEvent.game_update_time = appModel.game_update_time;
            contentEvent.set__items("game", appModel.pkg);
            contentEvent.game_version = appModel.appVer + "";
            contentEvent.current_page = appModel.fromPage;
            contentEvent.expose_banner_area = appModel.fromPageArea;
            contentEvent.setPositionWithSpecilOp(appModel.fromPageAreaPosition);
            contentEvent.content_type = likeContent;
        }
        BiEventUploader.getInstance().upload(contentEvent);
    }

    public void reportAppModelClick(AppModel appModel, String likeContent) {
        // Carries no game fields, only page, area, order and content type.
        BiEventContent contentEvent = new BiEventContent();
        if (appModel != null) {
            contentEvent.current_page = appModel.fromPage;
            contentEvent.expose_banner_area = appModel.fromPageArea;
            contentEvent.setPositionWithSpecilOp(appModel.fromPageAreaPosition);
            contentEvent.content_type = likeContent;
        }
        BiEventUploader.getInstance().upload(contentEvent);
    }

    /**
     * 应用商店投放营销应用点击事件数据埋点 绑定曝光数据
     */
    public void bindTrackerViewAppMarket(View view, boolean reportExpose, boolean reportClick,
                                         ViewTrackerRxBus mViewTrackerRxBus, CompositeDisposable mViewTrackerDisposable,
                                         GaltenorAppInfo galtenorAppInfo, int trackerType) {
        // Uses the same jump-link condition as reportContentMarket. content_type is assigned even
        // for a null app.
        if (view instanceof TrackerViewHandle) {
            BiEventContent contentEvent = new BiEventContent();
            if (galtenorAppInfo != null) {
                contentEvent.game_packagename = galtenorAppInfo.getAppPackageName();
                contentEvent.game_update_time = galtenorAppInfo.appUpdateTime;
                contentEvent.set__items("game", galtenorAppInfo.appPackageName);
                contentEvent.game_version = galtenorAppInfo.serverVc + "";
                contentEvent.current_page = galtenorAppInfo.fromPage;
                contentEvent.expose_banner_area = galtenorAppInfo.fromPageArea;
                if (!TextUtils.isEmpty(galtenorAppInfo.fromPageAreaPlacement)) {
                    contentEvent.expose_banner_order = galtenorAppInfo.fromPageAreaPlacement;
                } else {
                    contentEvent.setPositionWithSpecilOp(galtenorAppInfo.fromPageAreaPosition);
                }
            }
            if (galtenorAppInfo != null && galtenorAppInfo.market_strategy == 1 && galtenorAppInfo.market_isjump == 1 && !StringUtils.isEmpty(galtenorAppInfo.market_jumplink)) {
                contentEvent.content_type = "";
                contentEvent.link_address = galtenorAppInfo.market_jumplink;
            } else {
                contentEvent.content_type = "";
            }
            ViewTrackerUtil.getInstance().bindData(view, contentEvent, reportExpose,
                    reportClick, mViewTrackerRxBus, mViewTrackerDisposable, trackerType, true);
        }
    }

    public void bindTrackerViewAppModel(View view, boolean reportExpose, boolean reportClick,
                                        ViewTrackerRxBus mViewTrackerRxBus,
                                        CompositeDisposable mViewTrackerDisposable, AppInfo galtenorAppInfo,
                                        int trackerType, String fromPage, String bannerArea, int bannerIndex) {
        // bannerIndex is stored as given, not incremented. No version is set.
        if (view instanceof TrackerViewHandle) {
            BiEventContent contentEvent = new BiEventContent();
            if (galtenorAppInfo != null) {
                contentEvent.game_packagename = galtenorAppInfo.packageName;
                contentEvent.game_update_time = galtenorAppInfo.appUpdateTime;
                contentEvent.set__items("game", galtenorAppInfo.packageName);
                contentEvent.expose_banner_area = bannerArea;
                contentEvent.current_page = fromPage;
                contentEvent.expose_banner_order = bannerIndex + "";
            }
            ViewTrackerUtil.getInstance().bindData(view, contentEvent, reportExpose,
                    reportClick, mViewTrackerRxBus, mViewTrackerDisposable, trackerType, true);
        }
    }

    public void bindTrackerViewBanner(View view, boolean reportExpose, boolean reportClick,
                                      ViewTrackerRxBus mViewTrackerRxBus,
                                      CompositeDisposable mViewTrackerDisposable,
                                      TencentGame.Banner banner, int trackerType, String fromPage, String bannerArea) {
        // game_packagename and the game item come from banner.game_name, and game_update_time from
        // banner.app_name.
        if (view instanceof TrackerViewHandle) {
            BiEventContent contentEvent = new BiEventContent();
            if (banner != null) {
                contentEvent.game_packagename = banner.game_name;
                contentEvent.game_update_time = banner.app_name;
                contentEvent.set__items("game", banner.game_name);
                contentEvent.expose_banner_area = bannerArea;
                contentEvent.current_page = fromPage;
            }
            ViewTrackerUtil.getInstance().bindData(view, contentEvent, reportExpose,
                    reportClick, mViewTrackerRxBus, mViewTrackerDisposable, trackerType, true);
        }
    }

    public void bindTrackerViewSearch(View view, boolean reportExpose, boolean reportClick,
                                      ViewTrackerRxBus mViewTrackerRxBus,
                                      CompositeDisposable mViewTrackerDisposable, GaltenorAppInfo galtenorAppInfo,
                                      int trackerType, String keywordSearch, int searchResult) {
        // searchResult is turned into a string. The keyword and result are set only when an app is
        // present.
        if (view instanceof TrackerViewHandle) {
            BiEventContent contentEvent = new BiEventContent();
            if (galtenorAppInfo != null) {
                contentEvent.game_packagename = galtenorAppInfo.getAppPackageName();
                contentEvent.game_update_time = galtenorAppInfo.appUpdateTime;
                contentEvent.set__items("game", galtenorAppInfo.appPackageName);
                contentEvent.game_version = galtenorAppInfo.serverVc + "";
                contentEvent.current_page = galtenorAppInfo.fromPage;
                contentEvent.expose_banner_area = galtenorAppInfo.fromPageArea;
                if (!TextUtils.isEmpty(galtenorAppInfo.fromPageAreaPlacement)) {
                    contentEvent.expose_banner_order = galtenorAppInfo.fromPageAreaPlacement;
                } else {
                    contentEvent.setPositionWithSpecilOp(galtenorAppInfo.fromPageAreaPosition);
                }
                contentEvent.search_result = searchResult + "";
                contentEvent.keyword_search = keywordSearch;
            }
            if (galtenorAppInfo != null && galtenorAppInfo.market_strategy == 1 && galtenorAppInfo.market_isjump == 1 && !StringUtils.isEmpty(galtenorAppInfo.market_jumplink)) {
                contentEvent.content_type = "";
                contentEvent.link_address = galtenorAppInfo.market_jumplink;
            } else {
                contentEvent.content_type = "";
            }
            ViewTrackerUtil.getInstance().bindData(view, contentEvent, reportExpose,
                    reportClick, mViewTrackerRxBus, mViewTrackerDisposable, trackerType, true);
        }
    }

    public void bindTrackerViewDisplayType(View view, boolean reportExpose, boolean reportClick,
                                           ViewTrackerRxBus mViewTrackerRxBus,
                                           CompositeDisposable mViewTrackerDisposable, GaltenorAppInfo fromApp,
                                           int trackerType, PageDes des,
                                           int newExposeBannerOrder) {
        // The final bindData flag is computed here. A null fromApp leaves it false. Each listed
        // type sets it true, except type 5 when FlagHelper.isEnabled() is true. Unlisted types
        // take isCrashStartNative().
        if (view instanceof TrackerViewHandle) {
            BiEventContent contentEvent = new BiEventContent();
            boolean disableUpload = false;
            if (fromApp != null) {
                contentEvent.game_packagename = fromApp.getAppPackageName();
                contentEvent.game_update_time = fromApp.appUpdateTime;
                contentEvent.set__items("game", fromApp.appPackageName);
                contentEvent.game_version = fromApp.serverVc + "";
                // Types 1 and 2 overwrite des.secondArea before it is copied into the event, just
                // as reportContentWithPage does.
                if (fromApp.virtual_DisPlay_Icon_Type == 2) {
                    contentEvent.content_type = "快捷方式推荐游戏";
                    if (des != null) {
                        des.secondArea = "启动页_" + "启动栏_游戏推荐";
                    }
                    disableUpload = true;
                } else if (fromApp.virtual_DisPlay_Icon_Type == 1) {
                    contentEvent.content_type = "快捷方式本机游戏";
                    if (des != null) {
                        des.secondArea = "启动页_" + "启动栏_游戏推荐";
                    }
                    disableUpload = true;
                } else if (fromApp.virtual_DisPlay_Icon_Type == 4) {
                    contentEvent.content_type = "谷歌帐号活动";
                    disableUpload = true;
                } else if (fromApp.virtual_DisPlay_Icon_Type == 5) {
                    if (FlagHelper.isEnabled()) {
                        disableUpload = false;
                    } else {
                        contentEvent.content_type = "";
                        disableUpload = true;
                    }
                } else if (fromApp.virtual_DisPlay_Icon_Type == 8) {
                    contentEvent.content_type = "";
                    contentEvent.function_name = "";
                    disableUpload = true;
                } else if (fromApp.virtual_DisPlay_Icon_Type == 6) {
                    contentEvent.content_type = "";
                    contentEvent.mini_program_page = "小程序加企微二维码页面";
                    disableUpload = true;
                } else if (fromApp.virtual_DisPlay_Icon_Type == 10) {
                    contentEvent.content_type = "";
                    contentEvent.function_name = "谷歌框架说明入口";
                    disableUpload = true;
                } else if (fromApp.virtual_DisPlay_Icon_Type == 11) {
                    contentEvent.content_type = "";
                    contentEvent.activity_name = "";
                    disableUpload = true;
                } else {
                    disableUpload = fromApp.isCrashStartNative();
                }
            }
            if (des != null) {
                contentEvent.current_page = des.firstPage;
                contentEvent.expose_banner_area = des.secondArea;
            }
            // The placement string wins over newExposeBannerOrder whenever the app has one.
            if (fromApp != null && !TextUtils.isEmpty(fromApp.fromPageAreaPlacement)) {
                contentEvent.expose_banner_order = fromApp.fromPageAreaPlacement;
            } else {
                contentEvent.setPositionWithSpecilOp(newExposeBannerOrder);
            }
            ViewTrackerUtil.getInstance().bindData(view, contentEvent, reportExpose,
                    reportClick, mViewTrackerRxBus, mViewTrackerDisposable, trackerType, disableUpload);
        }
    }

    /**
     * fromApp must be non-null. The position is stored one-based, so 0 becomes 1. __items receives
     * the raw datafinder_game_id.
     */
    public static BiAppUploadInfo buildUploadInfo(GaltenorAppInfo fromApp) {
        BiAppUploadInfo uploadInfo = new BiAppUploadInfo();
        uploadInfo.fromPage = fromApp.fromPage;
        uploadInfo.fromPageArea = fromApp.fromPageArea;
        uploadInfo.fromPageAreaPosition = fromApp.fromPageAreaPosition + 1;
        uploadInfo.appUpdateTime = fromApp.appUpdateTime;
        uploadInfo.serverVc = fromApp.serverVc;
        uploadInfo.game_packagename = fromApp.getAppPackageName();
        uploadInfo.__items = fromApp.datafinder_game_id;
        return uploadInfo;
    }

    public void reportFromBundle(Context context, Bundle data) {
        // A null bundle is ignored. A missing "position" key reads as 0, the Bundle.getInt
        // default.
        if (data == null) {
            return;
        }
        String gamePkg = data.getString("gamePkg");
        Entrance entrance = GameUtil2.getInstance().getGameMallEntrance(context, gamePkg);
        String bannerArea = data.getString("expose_banner_area");
        reportEntryExposure("", data.getInt("position"),
                gamePkg, bannerArea, entrance, "");
    }

    public void setPublicParam(String paramName, boolean flag) {
        if (flag) {
            BiManager.setPublicPresetParam(paramName, "");
        } else {
            BiManager.setPublicPresetParam(paramName, "");
        }
    }

    public void reportPageOpen(String currentPage, String bannerArea, String gamePkg) {
        // An empty or null page drops the event.
        if (!TextUtils.isEmpty(currentPage)) {
            BiEventPageOpen pageOpen = new BiEventPageOpen();
            pageOpen.current_page = currentPage;
            pageOpen.expose_banner_area = bannerArea;
            pageOpen.set__items("game", gamePkg);
            BiEventUploader.getInstance().upload(pageOpen);
        }
    }

    public void reportPageOpenFromDes(PageDes des) {
        // A null des is ignored. The page-open is sent with no game item.
        if (des != null) {
            reportPageOpen(des.firstPage, des.secondArea, null);
        }
    }

    public void reportPageOpenEvent(BiEventPageOpen pageOpen) {
        BiEventUploader.getInstance().upload(pageOpen);
    }

    /**
     * 切线上报
     *
     * @param isAutoChange     是否自动切线
     * @param currentSituation 当前场景
     * @param isSucceed        是否成功链接
     * @param failReason       失败原因
     * @param switchDuration   切线耗时
     * @param afterNodeId      切线后ID
     * @param afterNodeAppArea 切线后链接的服务器区域
     * @param afterNodeType    切线后线路类型
     * @param gamePackage      游戏包名
     * @param nodeIp           线路节点IP
     */
    public void reportSwitchNode(Context context, String isAutoChange,
                                 String currentSituation, String isSucceed, String failReason,
                                 int switchDuration, String afterNodeId, String afterNodeAppArea, String afterNodeType,
                                 String gamePackage, String nodeIp) {
        // Result-style switch report: the page, dialog, area and button are null.
        reportStartSwitchNodeFull(context, null,
                null, null, null, isAutoChange, currentSituation, isSucceed, failReason, switchDuration,
                afterNodeId, afterNodeAppArea, afterNodeType, gamePackage, nodeIp);
    }

    public void reportSwitchNodeSimple(Context context, String currentPage,
                                       String dialogName, String exposeBannerArea,
                                       String buttonName, String isAutoChange) {
        // Start-style switch report: duration 0 and no package. The node therefore falls back to
        // the saved address.
        reportStartSwitchNodeFull(context, currentPage,
                dialogName, exposeBannerArea, buttonName, isAutoChange, null, null, null, 0,
                null, null, null, null,
                null);
    }

    public void reportStartSwitchNodeFull(Context context, String currentPage,
                                          String dialogName, String exposeBannerArea, String buttonName,
                                          String isAutoChange, String currentSituation,
                                          String isSucceed, String failReason, int switchDuration,
                                          String afterNodeId, String afterNodeAppArea, String afterNodeType,
                                          String gamePackage, String nodeIp) {
        BiEventStartSwitchNode startSwitchNode = new BiEventStartSwitchNode();
        startSwitchNode.button_name = buttonName;
        startSwitchNode.current_page = currentPage;
        startSwitchNode.dialog_name = dialogName;
        startSwitchNode.expose_banner_area = exposeBannerArea;
        startSwitchNode.is_auto_change = isAutoChange;
        startSwitchNode.current_situation = currentSituation;
        startSwitchNode.is_succeed = isSucceed;
        startSwitchNode.switch_failure_reason = failReason;
        startSwitchNode.switch_duration = switchDuration;
        startSwitchNode.after_node_ID = afterNodeId;
        startSwitchNode.after_node_app_area = afterNodeAppArea;
        startSwitchNode.after_node_type = afterNodeType;
        // process_of_node takes a different literal depending on whether a game package was given.
        if (!TextUtils.isEmpty(gamePackage)) {
            startSwitchNode.set__items("game", gamePackage);
            startSwitchNode.process_of_node = "";
        } else {
            startSwitchNode.process_of_node = "";
        }

        // An explicit nodeIp wins. Otherwise the saved address is used, and the node item is left
        // out when both are empty.
        if (!TextUtils.isEmpty(nodeIp)) {
            startSwitchNode.set__items("node", nodeIp);
        } else {
            String sp_config_vpn_ip_and_port = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_ip_and_port", "");
            if (!TextUtils.isEmpty(sp_config_vpn_ip_and_port)) {
                startSwitchNode.set__items("node", sp_config_vpn_ip_and_port);
            }
        }
        BiEventUploader.getInstance().upload(startSwitchNode);
    }

    public void reportStartSwitchNodeEvent(BiEventStartSwitchNode startSwitchNode) {
        BiEventUploader.getInstance().upload(startSwitchNode);
    }

    /**
     * 切线结果上报
     *
     * @param sslocal_params node参数
     */
    public void reportSwitchNodeResult(String sslocal_params) {
        // The node item is added only for a non-empty parameter string.
        BiEventSwitchNodeResult switchNodeResult = new BiEventSwitchNodeResult();
        if (!TextUtils.isEmpty(sslocal_params)) {
            switchNodeResult.set__items("node", sslocal_params);
        }
        BiEventUploader.getInstance().upload(switchNodeResult);
    }


    /**
     * 搜索埋点
     *
     * @param page          请求页面
     * @param optionName    搜索关键词
     * @param optionType    搜索方式
     * @param searchResult  是否成功
     * @param onLineCectent 是否无结果
     */
    public void reportSearch(String page, String optionName, String optionType,
                             String searchResult, String onLineCectent) {
        // onLineCectent is stored in is_research_none. All values are passed through as strings.
        BiEventSearch search = new BiEventSearch();
        search.current_page = page;
        search.keyword_search = optionName;
        search.search_way = optionType;
        search.is_succeed = searchResult;
        search.is_research_none = onLineCectent;
        BiEventUploader.getInstance().upload(search);
    }

    public void reportGameInstall(GaltenorAppInfo appInfo, String installType, String importType,
                                  String currentPage, String bannerArea, int bannerOrder, String uploadSituation,
                                  String reportSituation, String errorSituation, boolean reportTag) {
        // appInfo must be non-null. Empty page and area arguments keep the bean's defaults.
        GameInstall gameInstall = new GameInstall();
        gameInstall.set__items("game", appInfo.appPackageName);
        gameInstall.game_packagename = appInfo.appPackageName;
        gameInstall.import_type = importType;
        gameInstall.game_property_type = installType;
        if (!StringUtils.isEmpty(currentPage)) {
            gameInstall.current_page = currentPage;
        }
        if (!StringUtils.isEmpty(bannerArea)) {
            gameInstall.expose_banner_area = bannerArea;
        }
        // Zero-based order, reported one-based: 2 becomes "3". Negative values skip the field.
        if (bannerOrder >= 0) {
            gameInstall.expose_banner_order = String.valueOf(bannerOrder + 1);
        }
        gameInstall.install_source = uploadSituation;
        gameInstall.business_type = appInfo.getBusinessType();
        gameInstall.game_tag = appInfo.game_tag;
        gameInstall.install_situation = reportSituation;
        gameInstall.failure_reason = errorSituation;
        // game_type is looked up only when reportTag is true.
        if (reportTag) {
            String gameType = getGameType(appInfo);
            if (!TextUtils.isEmpty(gameType)) {
                gameInstall.game_type = gameType;
            }
        }
        BiEventUploader.getInstance().upload(gameInstall);
    }


    public void reportInstallCount(Context context, String name) {
        // The stored JSON object acts as a set keyed by name, each mapped to itself. Repeating a
        // name does not grow getInstallCount.
        String insataled_game = SharedPrefsHelper.open((context), "sp_total_info")
                .getString("sp_key_upload_game_install_count", null);
        try {
            if (null == insataled_game) {
                JSONObject json = new JSONObject();
                json.put(name, name);
                SharedPrefsHelper.open((context), "sp_total_info")
                        .putString3("sp_key_upload_game_install_count", json.toString());
            } else {
                // Unparsable stored JSON throws here. The stack trace is printed and nothing is
                // written, so the stored value stays as it was.
                JSONObject json = new JSONObject(insataled_game);
                json.put(name, name);
                SharedPrefsHelper.open((context), "sp_total_info")
                        .putString3("sp_key_upload_game_install_count", json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存安装过的海外游戏包名
     *
     * @param context 上下文
     * @param pkg     游戏包名
     */
    public void reportOverseaInstall(Context context, String pkg) {
        // Adding a package already in the set leaves it unchanged, so getOverseaInstallCount
        // counts distinct packages.
        Set<String> data = SharedPrefsHelper.open((context), "sp_total_info")
                .getStringSet("sp_key_upload_total_oversea_game_install_count", new HashSet<String>());

        data.add(pkg);
        SharedPrefsHelper.open((context), "sp_total_info")
                .putStringSet2("sp_key_upload_total_oversea_game_install_count", data);
    }

    /**
     * @param context 上下文
     * @return int 游戏安装个数
     */
    public int getInstallCount(Context context) {
        // A missing or unparsable value gives 0. Otherwise the count is the number of distinct
        // names stored by reportInstallCount.
        String insataled_game = SharedPrefsHelper.open((context), "sp_total_info")
                .getString("sp_key_upload_game_install_count", null);
        int size = 0;
        try {
            if (null != insataled_game) {
                JSONObject json = new JSONObject(insataled_game);
                size = json.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public int getOverseaInstallCount(Context context) {

        // Returns the size of the set written by reportOverseaInstall, or 0 when it was never
        // written.
        Set<String> data = SharedPrefsHelper.open((context), "sp_total_info")
                .getStringSet("sp_key_upload_total_oversea_game_install_count", new HashSet<String>());
        return data.size();
    }


    public void incrementEnterDetailCount(Context context) {
        // Read-add-write on the stored counter, so each call adds exactly 1 to the previous value.
        long count = SharedPrefsHelper.open((context), "sp_total_info").getLong("sp_key_upload_enter_game_detail_count", Long.valueOf(0L)) + 1;
        SharedPrefsHelper.open((context), "sp_total_info").putLong3("sp_key_upload_enter_game_detail_count", count);
    }

    public void incrementPayCount(Context context) {
        // Adds 1 to the stored pay count. markPaidUser and markVipPurchased both end here.
        long count = SharedPrefsHelper.open((context), "sp_total_info").getLong("sp_key_upload_pay_count_total", Long.valueOf(0L)) + 1;
        SharedPrefsHelper.open((context), "sp_total_info").putLong3("sp_key_upload_pay_count_total", count);
    }

    public void addPayMoney(Context context, float money) {
        // Adds to the running float total rather than replacing it. Example: 12.5 stored plus 3.0
        // stores 15.5.
        float total = SharedPrefsHelper.open((context), "sp_total_info").getFloat("sp_key_upload_pay_money_total", Float.valueOf(0.0F)) + money;
        SharedPrefsHelper.open((context), "sp_total_info").putFloat2("sp_key_upload_pay_money_total", total);
    }

    public void setLastPayTime(Context context, long time) {
        // Overwrites the last pay time with the caller's value.
        SharedPrefsHelper.open((context), "sp_total_info").putLong3("sp_key_upload_last_pay_time", time);
    }


    /**
     * 视频播放
     */
    public void reportVideoPlay(BiEventPlayVideo videoPlay) {
        // The video bean goes to the uploader unchanged.
        BiEventUploader.getInstance().upload(videoPlay);
    }


    /**
     * 获取登录状态
     */
    public String getLoginStatus(Context context) {
        String loginStatus;
        // Real-name data takes precedence. Only when it is unverified are the device-level checks
        // used.
        if (UserInfoHelper.getInstance().isRealNameVerified(context)) {
            if (UserInfoHelper.getInstance().isUserRealNameAdult(context)) {
                loginStatus = BiLabels.AgeGroupLabels.adult;
            } else if (UserInfoHelper.getInstance().isUserRealNameMinor(context)) {
                loginStatus = BiLabels.AgeGroupLabels.minor;
            } else {
                loginStatus = BiLabels.AgeGroupLabels.unnamed;
            }
        } else {
            // Example: an unverified user whose device ID is verified but not adult gets the minor
            // label. A device with neither check passing gets unnamed.
            if (UserInfoHelper.getInstance().isDeviceAdult(context)) {
                loginStatus = BiLabels.AgeGroupLabels.adult;
            } else if (UserInfoHelper.getInstance().isDeviceIdVerified(context)) {
                loginStatus = BiLabels.AgeGroupLabels.minor;
            } else {
                loginStatus = BiLabels.AgeGroupLabels.unnamed;
            }
        }
        Log.d("BeHappy", "bi/loginStatus   " + loginStatus);
        return loginStatus;
    }

    /**
     * 金币兑换上报
     */
    public void reportCoinExchange(BiEventOCoinExchange ocoinExchange) {
        BiEventUploader.getInstance().upload(ocoinExchange);
    }

    /**
     * 虚拟机崩溃上报
     */
    public void reportVmCrash(BiEventVmCrash vmCrash) {
        BiEventUploader.getInstance().upload(vmCrash);
    }

    /**
     * 虚拟机状态监测上报
     */
    public void reportVmDetection(BiEventVmDetection vmDetection) {
        BiEventUploader.getInstance().upload(vmDetection);
    }

    public void reportVmDetectionSilently(BiEventVmDetection vmDetection) {
        BiEventUploader.getInstance().uploadSilently(vmDetection);
    }

    /**
     * 反馈上报
     */
    public void reportFeedback(BiEventFeedbackApp feedbackApp) {
        BiEventUploader.getInstance().upload(feedbackApp);
    }

    /**
     * 耗时统计上报
     *
     * @param currentPage        当前页面
     * @param functionName       功能名称
     * @param kitDuration        耗时
     * @param resourceSize       资源大小
     * @param gamePackageName    游戏包名
     */
    public void reportTimeStatistic(String currentPage, String functionName, String statisticType,
                                    String isSuspend, int kitDuration, String functionBackground, String isSucceed,
                                    int resourceSize, String gamePackageName, String uniqueId) {
        // statisticType is passed to the bean's constructor. The event goes through
        // uploadTimeStatisticsEvent. uniqueId is not written to the bean.
        BiEventTimeStatistic start = new BiEventTimeStatistic(statisticType);
        start.current_page = currentPage;
        start.setFunction_name(functionName);
        start.set_suspend(isSuspend);
        start.setKit_duration(kitDuration);
        start.set_function_background(functionBackground);
        start.set_succeed(isSucceed);
        start.setResource_size(resourceSize);
        start.game_packagename = gamePackageName;
        start.set__items("game", gamePackageName);
        BiEventUploader.getInstance().uploadTimeStatisticsEvent(start);
    }

    /**
     * 申请游戏翻译结果上报
     */
    public void reportApplyTrans(BiEventApplyTrans applyTrans) {
        BiEventUploader.getInstance().upload(applyTrans);
    }


    /**
     * 设备环境埋点
     */
    public static void reportPresetParams(Context context) {
        // Each of the three fixed package names counts as present when getNativeApplicationInfo
        // returns non-null.
        int localWx = PackageManagerHelper.getInstance(context).getNativeApplicationInfo("com.tencent.mm", 0) == null ? 0 : 1;
        int localQq = PackageManagerHelper.getInstance(context).getNativeApplicationInfo("com.tencent.mobileqq", 0) == null ? 0 : 1;
        int localGms = PackageManagerHelper.getInstance(context).getNativeApplicationInfo("com.google.android.gsf", 0) == null ? 0 : 1;
        // The stored flag defaults to true, so an unset flag makes installGms false.
        boolean installGms = !SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info")
                .getBoolean("sp_common_disposable_cache_prepare_environment_result", true);
        Map<String, Object> localParams = new HashMap<>();
        localParams.put("local_vx", localWx == 1 ? "" : "");
        localParams.put("local_qq", localQq == 1 ? "" : "");
        localParams.put("is_local_GMS", localGms == 1 ? "" : "");
        localParams.put("is_install_GMS", !installGms ? "" : "");
        // The four values become public preset parameters, so later events carry them.
        BiManager.setPublicPresetParam(localParams);
    }

    /**
     * 本机设备新增上报
     */
    public void reportDeviceNew(BiEventDeviceNew biEventDeviceNew) {
        BiEventUploader.getInstance().upload(biEventDeviceNew);
    }

    /**
     * 推送初始化上报
     */
    public static void reportPushInit(String account, PushPlatform client) {
        // Any exception, including a null client, is caught and logged, and then no event is sent.
        try {
            JSONObject json = new JSONObject();
            json.putOpt("push_type", "");
            // The error reason is added only when the token is empty and a reason exists.
            boolean tokenEmpty = TextUtils.isEmpty(client.getToken());
            json.putOpt("push_situation", tokenEmpty ? "" : "");
            if (tokenEmpty && !TextUtils.isEmpty(client.getReason())) {
                json.putOpt("push_err_reason", client.getReason());
            }

            String platform = client.getName();
            // An empty platform name gets a literal. Otherwise PushManager.resolvePlatform maps
            // the name.
            json.putOpt("push_channel", TextUtils.isEmpty(platform) ? "" : PushManager.resolvePlatform(platform));
            json.putOpt("push_token", client.getToken());
            json.putOpt("", account);

            BiEventUploader.getInstance().upload("push_connect", json);
            LogUtil2.d("BiMainJarUploadHelper", "reportPushInitEvent: " + json);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BiMainJarUploadHelper", "reportPushInitEvent: " + e);
        }
    }

    /**
     * push_connect socket通道注册上报
     */
    public static void reportSocketInit(boolean succeed, String desc) {
        // On success, desc is parsed as JSON. Invalid JSON throws, is caught and logged, and no
        // event is sent.
        try {
            JSONObject json = new JSONObject();
            json.putOpt("push_type", "");
            if (succeed) {
                json.putOpt("push_situation", "");
                if (!TextUtils.isEmpty(desc)) {
                    JSONObject data = new JSONObject(desc);
                    String platform = data.optString("manufacturer");
                    json.putOpt("push_channel", TextUtils.isEmpty(platform) ? "" : PushManager.resolvePlatform(platform));
                    json.putOpt("push_token", data.optString("push_id"));
                    json.putOpt("", data.optString(""));
                } else {
                    json.putOpt("push_err_reason", "");
                }
            } else {
                json.putOpt("push_situation", "");
                json.putOpt("push_err_reason", desc);
            }
            BiEventUploader.getInstance().upload("push_connect", json);
            LogUtil2.d("BiMainJarUploadHelper", "reportSocketInitEvent: " + json);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BiMainJarUploadHelper", "reportSocketInitEvent: " + e);
        }
    }

    /**
     * 推送点击上报
     */
    public void reportPushClick(PushMessage message) {
        // put with a null value leaves the key out of the JSON object, and putOpt skips nulls.
        // Missing message fields are therefore omitted rather than sent as null.
        try {
            JSONObject json = new JSONObject();
            json.put("push_id", message.getId());
            json.put("push_title", message.getTitle());
            json.put("push_content", message.getContent());
            json.putOpt("push_to_page", message.getPage());
            String type = message.getType();
            json.putOpt("push_type", TextUtils.isEmpty(type) ? "" : type);
            // The platform name is used as the channel only when the message has no type.
            json.putOpt("push_channel", TextUtils.isEmpty(type) ? PushManager.getPlatformName() : "");
            json.putOpt("push_instruct", "");

            BiEventUploader.getInstance().upload("push_click_event", json);
            LogUtil2.d("BiMainJarUploadHelper", "reportPushClickEvent: " + json);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BiMainJarUploadHelper", "reportPushClickEvent: " + e);
        }
    }

    /**
     * push_show_event 推送展示上报
     */
    public static void reportPushShow(Context context, NotificationInfo info) {
        try {
            JSONObject json = new JSONObject();
            json.put("push_id", info.getMsgId());
            json.put("push_title", info.getTitle());
            json.put("push_content", info.getContent());
            json.putOpt("push_to_page", info.getClickUrl());
            json.putOpt("push_type", "");
            json.putOpt("push_channel", "");
            json.putOpt("push_instruct", "");
            // The permission result comes from PermissionRequest.hasPermissions with the given
            // permission string.
            boolean permission = PermissionRequest.hasPermissions(context, "android.permission.NOTIFICATION_SERVICE");
            json.putOpt("push_permission", permission ? "" : "");
            json.putOpt("push_situation", "");

            BiEventUploader.getInstance().upload("push_show_event", json);
            LogUtil2.d("BiMainJarUploadHelper", "reportPushShowEvent: " + json);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BiMainJarUploadHelper", "reportPushShowEvent: " + e);
        }
    }

    /**
     * push_show_event 推送展示上报
     *
     * @param exception 为空时则认为显示的数据如预期
     */
    public static void reportPushShowWithError(Context context, NotificationInfo info, String exception) {
        try {
            JSONObject json = new JSONObject();
            json.put("push_id", info.getMsgId());
            json.put("push_title", info.getTitle());
            json.put("push_content", info.getContent());
            json.putOpt("push_to_page", info.getClickUrl());
            json.putOpt("push_type", "");
            json.putOpt("push_channel", "");
            json.putOpt("push_instruct", "");
            boolean permission = PermissionRequest.hasPermissions(context, "android.permission.NOTIFICATION_SERVICE");
            json.putOpt("push_permission", permission ? "" : "");
            // With no permission and no exception text, a literal stands in as the error reason.
            if (!permission && TextUtils.isEmpty(exception)) {
                exception = "";
            }
            // The situation counts as normal only when permission is granted and no exception text
            // was passed. Every other case also sends push_err_reason.
            if (permission && TextUtils.isEmpty(exception)) {
                json.putOpt("push_situation", "");
            } else {
                json.putOpt("push_situation", "");
                json.putOpt("push_err_reason", exception);
            }

            BiEventUploader.getInstance().upload("push_show_event", json);
            LogUtil2.d("BiMainJarUploadHelper", "reportPushShowEvent: " + json);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BiMainJarUploadHelper", "reportPushShowEvent: " + e);
        }
    }

    /**
     * push_show_event 推送指令上报
     */
    public static void reportCommand(Command command) {
        // Commands reuse the push_show_event name, and the command string goes into push_instruct.
        try {
            JSONObject json = new JSONObject();
            json.put("push_id", command.getId());
            json.putOpt("push_type", "");
            json.putOpt("push_channel", "");
            json.putOpt("push_instruct", command.getCommand());

            BiEventUploader.getInstance().upload("push_show_event", json);
            LogUtil2.d("BiMainJarUploadHelper", "reportPushShowEvent: " + json);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BiMainJarUploadHelper", "reportPushShowEvent: " + e);
        }
    }

    /**
     * 游戏类型标签
     */
    private String getGameType(GaltenorAppInfo info) {
        // A null info returns a literal. Every caller writes game_type only when the returned
        // label is non-empty.
        if (info == null) {
            return "";
        }
        // Registered plugins, preinstalled packages and web packages get the early literal, before
        // any type check.
        if (PluginUtil.isRegisteredPlugin(info.getAppPackageName())
                || PluginUtil.isPreinstalledPackage(info.getAppPackageName())
                || PluginUtil.isWebPackage(info.getAppPackageName())) {
            return "";
        }

        Log.d("BiMainJarUploadHelper", "getGameType:"
                + "pkg=" + info.getAppPackageName()
                + ",AppOrGame=" + info.getAppOrGame()
                + ",ApkFrom=" + info.getApkFrom()
                + ",isOversea=" + info.isAppOversea()
                + ",isWhite=" + info.isWhite
        );
        // Only apps with getAppOrGame() 0 get the specific labels. Everything else falls through
        // to the final label.
        if (info.getAppOrGame() == 0) {//游戏
            if (info.getApkFrom() == 2) {//收录
                return "收录的国内游戏";
            } else if (info.isAppOversea() && info.isWhite == 1) {
                return "";
            }
        }
        return "其他应用游戏";
    }

    // The names below are the other forms under which callers reach the reports above.

    public void report(BiEventClick event) { reportClick(event); }
    /**
     * The click aliases all reach reportClick, and so upload.
     */
    public void reportClickEvent(BiEventClick event) { reportClick(event); }
    public void reportEvent(BiEventClick event) { reportClick(event); }
    public void upload(BiEventClick event) { reportClick(event); }
    public void uploadClick(BiEventClick event) { reportClick(event); }
    public void uploadClickEvent(BiEventClick event) { reportClick(event); }
    public void uploadEvent(BiEventClick event) { reportClick(event); }

    /**
     * The dialog aliases all reach reportDialogShowEvent.
     */
    public void report(BiEventDialogShow event) { reportDialogShowEvent(event); }
    public void reportDialogEvent(BiEventDialogShow event) { reportDialogShowEvent(event); }
    public void reportDialogShow(BiEventDialogShow event) { reportDialogShowEvent(event); }
    public void reportEvent(BiEventDialogShow event) { reportDialogShowEvent(event); }
    public void reportShowEvent(BiEventDialogShow event) { reportDialogShowEvent(event); }
    public void upload(BiEventDialogShow event) { reportDialogShowEvent(event); }
    public void uploadDialogShow(BiEventDialogShow event) { reportDialogShowEvent(event); }
    public void uploadEvent(BiEventDialogShow event) { reportDialogShowEvent(event); }

    /**
     * Send-content aliases forward to reportSendContent.
     */
    public void report(BiSendContentEvent event) { reportSendContent(event); }
    public void reportSendContentEvent(BiSendContentEvent event) { reportSendContent(event); }
    public void send(BiSendContentEvent event) { reportSendContent(event); }
    public void upload(BiSendContentEvent event) { reportSendContent(event); }
    public void uploadContentEvent(BiSendContentEvent event) { reportSendContent(event); }
    public void uploadEvent(BiSendContentEvent event) { reportSendContent(event); }

    /**
     * Browse-page aliases forward to reportBrowsePage.
     */
    public void report(BiEventBrowsePage event) { reportBrowsePage(event); }
    public void reportPage(BiEventBrowsePage event) { reportBrowsePage(event); }
    public void uploadBrowseEvent(BiEventBrowsePage event) { reportBrowsePage(event); }

    /**
     * Page-open bean aliases upload the bean unchanged.
     */
    public void report(BiEventPageOpen event) { reportPageOpenEvent(event); }
    public void reportPageOpen(BiEventPageOpen event) { reportPageOpenEvent(event); }
    public void trackPageOpen(BiEventPageOpen event) { reportPageOpenEvent(event); }
    public void report(BiEventPermission event) { reportPermission(event); }
    public void report(BiEventGameNetData event) { reportGameNetData(event); }
    public void reportPlayVideo(BiEventPlayVideo event) { reportVideoPlay(event); }
    public void reportContentClick(BiEventContent event) { reportContent(event); }
    public void uploadContent(BiEventContent event) { reportContent(event); }
    public void reportPurchase(BiEventPurchaseGoods event) { reportPurchaseGoods(event); }
    public void uploadPurchaseEvent(BiEventPurchaseGoods event) { reportPurchaseGoods(event); }
    /**
     * The two VM crash aliases and the two detection aliases forward to the normal upload path,
     * not to uploadSilently.
     */
    public void upload(BiEventVmCrash event) { reportVmCrash(event); }
    public void upload(BiEventStartSwitchNode event) { reportStartSwitchNodeEvent(event); }
    public void uploadCrashEvent(BiEventVmCrash event) { reportVmCrash(event); }
    public void uploadDetectionEvent(BiEventVmDetection event) { reportVmDetection(event); }
    public void uploadDetectionEnd(BiEventVmDetection event) { reportVmDetection(event); }

    /**
     * All four names upload the same button-click bean.
     */
    public void reportButtonClick(BiEventAppButtonClick event) { reportAppButtonClick(event); }
    public void reportDetailClick(BiEventAppButtonClick event) { reportAppButtonClick(event); }
    public void reportLaunchClick(BiEventAppButtonClick event) { reportAppButtonClick(event); }
    public void reportUpdateClick(BiEventAppButtonClick event) { reportAppButtonClick(event); }

    /**
     * Static builders that return the same bean as buildAppButtonClick, so the same non-null
     * precondition applies.
     */
    public static BiEventAppButtonClick buildButtonClick(GaltenorAppInfo info, int viewId, String fromPage, String bannerArea) {
        return buildAppButtonClick(info, viewId, fromPage, bannerArea);
    }
    public static BiEventAppButtonClick createButtonClick(GaltenorAppInfo info, int viewId, String fromPage, String bannerArea) {
        return buildAppButtonClick(info, viewId, fromPage, bannerArea);
    }
    public static BiEventAppButtonClick createButtonClickEvent(GaltenorAppInfo info, int viewId, String fromPage, String bannerArea) {
        return buildAppButtonClick(info, viewId, fromPage, bannerArea);
    }
    public static BiEventAppButtonClick createAppButtonClick(GaltenorAppInfo info, int viewId, String fromPage, String bannerArea) {
        return buildAppButtonClick(info, viewId, fromPage, bannerArea);
    }
    /**
     * Also requires a non-null app.
     */
    public static BiAppUploadInfo toUploadInfo(GaltenorAppInfo info) { return buildUploadInfo(info); }
    public static int getStatusBarHeight(Context context) { return StatusBar.getStatusBarHeightCache(context); }
    /**
     * Both recompute and republish the device preset parameters.
     */
    public static void refreshUploadState(Context context) { reportPresetParams(context); }
    public void init(Context context) { reportPresetParams(context); }

    /**
     * All five forward to reportPageOpenFromDes, which ignores a null des.
     */
    public void reportPage(PageDes des) { reportPageOpenFromDes(des); }
    public void reportPageEnter(PageDes des) { reportPageOpenFromDes(des); }
    public void onPageCreate(PageDes des) { reportPageOpenFromDes(des); }
    public void setPageDes(PageDes des) { reportPageOpenFromDes(des); }
    public void uploadPageDes(PageDes des) { reportPageOpenFromDes(des); }

    /**
     * These forward to reportClickSimple with five arguments, which adds a literal submit value.
     */
    public void reportButtonClick(String currentPage, String area, String pageType, String buttonName, String buttonFunction) {
        reportClickSimple(currentPage, area, pageType, buttonName, buttonFunction);
    }
    public void reportButton(String currentPage, String area, String pageType, String buttonName, String buttonFunction) {
        reportClickSimple(currentPage, area, pageType, buttonName, buttonFunction);
    }
    public void uploadButtonClick(String currentPage, String area, String pageType, String buttonName, String buttonFunction) {
        reportClickSimple(currentPage, area, pageType, buttonName, buttonFunction);
    }
    public void report(String currentPage, String area, String pageType, String buttonName, String buttonFunction) {
        reportClickSimple(currentPage, area, pageType, buttonName, buttonFunction);
    }
    public void uploadEvent(String currentPage, String area, String pageType, String buttonName, String buttonFunction) {
        reportClickSimple(currentPage, area, pageType, buttonName, buttonFunction);
    }
    /**
     * This overload takes buttonName first and sends a null banner area.
     */
    public void reportButtonClick(String buttonName, String currentPage, String pageType, String buttonFunction) {
        reportClickSimple(currentPage, null, pageType, buttonName, buttonFunction);
    }
    /**
     * Forwards with the dialog name set.
     */
    public void uploadButtonClick(String currentPage, String area, String pageType, String buttonName, String buttonFunction, String dialogName) {
        reportClickWithDialog(currentPage, area, pageType, buttonName, buttonFunction, dialogName);
    }
    public void reportFunctionButton(String currentPage, String area, String pageType, String buttonName, String buttonFunction, String dialogName) {
        reportClickWithDialog(currentPage, area, pageType, buttonName, buttonFunction, dialogName);
    }
    /**
     * Forwards with the game package and the dialog name.
     */
    public void reportButtonClick(String currentPage, String area, String pageType, String buttonName, String buttonFunction,
                                  String gamePackageName, String dialogName) {
        reportClickWithDialogAndApp(currentPage, area, pageType, buttonName, buttonFunction, gamePackageName, dialogName);
    }
    public void uploadDialogClick(String currentPage, String area, String pageType, String buttonName, String buttonFunction,
                                  String gamePackageName, String dialogName) {
        reportClickWithDialogAndApp(currentPage, area, pageType, buttonName, buttonFunction, gamePackageName, dialogName);
    }
    /**
     * The four-argument dialog click writes no banner area.
     */
    public void reportDialogClick(String pageName, String positionName, String buttonName, String buttonFunction) {
        reportDialogClickWithFunction(pageName, positionName, buttonName, buttonFunction);
    }
    /**
     * Forwards with the app object, so the game name and package come from it.
     */
    public void reportDialogClick(String currentPage, String area, String dialogName, String pageType, String buttonName,
                                  String buttonFunction, GaltenorAppInfo info) {
        reportClickWithDialogAndInfo(currentPage, area, dialogName, pageType, buttonName, buttonFunction, info);
    }
    /**
     * Forwards; the gameType argument does not reach the event.
     */
    public void reportDialogClickWithGame(String pageName, String positionName, String buttonName, String buttonFunction,
                                          String gamePackage, String gameType) {
        reportClickWithAppInfoDetail(pageName, positionName, buttonName, buttonFunction, gamePackage, gameType);
    }
    public void reportClickStart(String currentPage, String area, String pageType, String buttonName, String buttonFunction,
                                 GaltenorAppInfo info) {
        reportClickWithAppInfo(currentPage, area, pageType, buttonName, buttonFunction, info);
    }
    /**
     * Both forward to the background-thread lookup in reportClickWithContent.
     */
    public void reportIoClick(Context context, String currentPage, String area, String pageType, String buttonName,
                              String buttonFunction, String positionName) {
        reportClickWithContent(context, currentPage, area, pageType, buttonName, buttonFunction, positionName);
    }
    public void reportOperation(Context context, String currentPage, String area, String pageType, String buttonName,
                                String buttonFunction, String positionName) {
        reportClickWithContent(context, currentPage, area, pageType, buttonName, buttonFunction, positionName);
    }
    /**
     * Background lookup with a dialog name.
     */
    public void reportIoClickWithDialog(Context context, String currentPage, String area, String pageType, String buttonName,
                                        String buttonFunction, String positionName, String dialogName) {
        reportClickWithDialogAndGame(context, currentPage, area, pageType, buttonName, buttonFunction, positionName, dialogName);
    }
    /**
     * These forward the goods details to reportClickWithGameDialog.
     */
    public void reportGoodsClick(String currentPage, String area, String pageType, String buttonName, String buttonFunction,
                                 String type, String name, String price, String typeGoods, String nums) {
        reportClickWithGameDialog(currentPage, area, pageType, buttonName, buttonFunction, type, name, price, typeGoods, nums);
    }
    public void uploadPurchaseClick(String currentPage, String area, String pageType, String buttonName, String buttonFunction,
                                    String type, String name, String price, String typeGoods, String nums) {
        reportClickWithGameDialog(currentPage, area, pageType, buttonName, buttonFunction, type, name, price, typeGoods, nums);
    }
    public void reportRiotPurchaseClick(String currentPage, String area, String pageType, String buttonName, String buttonFunction,
                                        String type, String name, String price, String typeGoods, String nums) {
        reportClickWithGameDialog(currentPage, area, pageType, buttonName, buttonFunction, type, name, price, typeGoods, nums);
    }
    public void reportEvent(String currentPage, String area, String pageType, String buttonName, String buttonFunction,
                            String type, String name, String price, String typeGoods, String nums) {
        reportClickWithGameDialog(currentPage, area, pageType, buttonName, buttonFunction, type, name, price, typeGoods, nums);
    }
    /**
     * Time-statistic aliases with the same argument order.
     */
    public void reportEvent(String currentPage, String functionName, String statisticType, String isSuspend, int kitDuration,
                            String functionBackground, String isSucceed, int resourceSize, String gamePackageName, String uniqueId) {
        reportTimeStatistic(currentPage, functionName, statisticType, isSuspend, kitDuration, functionBackground, isSucceed,
                resourceSize, gamePackageName, uniqueId);
    }
    public void reportUpdateEvent(String currentPage, String functionName, String statisticType, String isSuspend, int kitDuration,
                                  String functionBackground, String isSucceed, int resourceSize, String gamePackageName, String uniqueId) {
        reportTimeStatistic(currentPage, functionName, statisticType, isSuspend, kitDuration, functionBackground, isSucceed,
                resourceSize, gamePackageName, uniqueId);
    }
    /**
     * Both forward to reportPageClick. In the two-string reportClick, the second argument becomes
     * button_name.
     */
    public void reportEntranceClick(String fromPage, String pageClassName) { reportPageClick(fromPage, pageClassName); }
    public void reportClick(String currentPage, String buttonName) { reportPageClick(currentPage, buttonName); }
    public void reportEntranceClick(String fromPage, int position, String pkgName, String bannerArea, Entrance entrance,
                                    String buttonFunction) {
        // Builds the click directly. The entrance title, when present, becomes button_name.
        BiEventClick eventClick = new BiEventClick();
        eventClick.current_page = fromPage;
        eventClick.expose_banner_area = bannerArea;
        eventClick.game_packagename = pkgName;
        eventClick.setPositionWithSpecilOp(position);
        eventClick.button_function = buttonFunction;
        if (entrance != null) {
            eventClick.button_name = entrance.title;
        }
        reportClick(eventClick);
    }
    public void reportDownloadClick(Context context, String pkgName, String fromPage, int position) {
        // The package fills both the field and the game item. The context argument is not used.
        BiEventClick eventClick = new BiEventClick();
        eventClick.current_page = fromPage;
        eventClick.game_packagename = pkgName;
        eventClick.set__items("game", pkgName);
        eventClick.setPositionWithSpecilOp(position);
        reportClick(eventClick);
    }
    /**
     * Name-only dialog aliases.
     */
    public void uploadDialogShow(String dialogName) { reportDialogShow(dialogName); }
    public void reportDialogShowByName(String dialogName) { reportDialogShow(dialogName); }
    /**
     * Both forward to reportToastShowWithType. The packageName argument does not reach the event.
     */
    public void uploadTipsEvent(String toastName, String currentPage, String dialogType, String packageName) {
        reportToastShowWithType(toastName, currentPage, dialogType);
    }
    public void reportToast(String toastName, String currentPage, String dialogType, String packageName) {
        reportToastShowWithType(toastName, currentPage, dialogType);
    }
    /**
     * Search aliases forward unchanged.
     */
    public void reportSearchBar(String currentPage, String area, String currentSituation, String keywordSearch) {
        reportSearchClick(currentPage, area, currentSituation, keywordSearch);
    }
    public void reportSearchResult(String page, String optionName, String optionType, String searchResult, String onLine) {
        reportSearch(page, optionName, optionType, searchResult, onLine);
    }
    /**
     * These forward to reportContentSilently, which still uses the normal upload path.
     */
    public void reportAppClick(GaltenorAppInfo info, String contentType, String keyword, String searchResult) {
        reportContentSilently(info, contentType, keyword, searchResult);
    }
    public void reportContentInfo(GaltenorAppInfo info, String contentType, String keyword, String searchResult) {
        reportContentSilently(info, contentType, keyword, searchResult);
    }
    /**
     * Both forward to reportContentMarket.
     */
    public void reportOpenDetail(GaltenorAppInfo info) { reportContentMarket(info); }
    public void reportDetail(GaltenorAppInfo info) { reportContentMarket(info); }
    public void reportItemClick(GaltenorAppInfo info, String buttonName) {
        // The page and area come from the info, and a null info sends nulls along with no game
        // fields.
        reportClickWithAppInfo(info != null ? info.fromPage : null, info != null ? info.fromPageArea : null, null, buttonName, null, info);
    }
    /**
     * Forwards to reportItemClick.
     */
    public void reportEnterDetail(GaltenorAppInfo info, String buttonName) { reportItemClick(info, buttonName); }
    public void reportAppModelClickSilently(AppModel appModel, String likeContent) { reportAppModelClick(appModel, likeContent); }

    /**
     * Pause aliases upload a pause event and store the pause time.
     */
    public void reportPause(Context context, GaltenorAppInfo info) { onAppDownloadPause(context, info); }
    public void reportPauseClick(Context context, GaltenorAppInfo info) { onAppDownloadPause(context, info); }
    /**
     * Resume aliases report the elapsed pause and clear the stored time.
     */
    public void reportResume(Context context, GaltenorAppInfo info) { onAppResume(context, info); }
    public void reportResumeClick(Context context, GaltenorAppInfo info) { onAppResume(context, info); }
    /**
     * Each call produces two start events, the second after 30 seconds.
     */
    public void reportStart(Context context, GaltenorAppInfo info) { reportAppStartDelayed(context, info); }
    public void reportStartGame(Context context, GaltenorAppInfo info) { reportAppStartDelayed(context, info); }
    /**
     * The launch aliases go through the mode dispatch in reportAppStart, with the app's own area
     * and position.
     */
    public void reportStart(Context context, String fromPage, int openMode, GaltenorAppInfo info) {
        reportAppLaunchWithArea(context, fromPage, openMode, info);
    }
    public void reportLaunch(Context context, String fromPage, int openMode, GaltenorAppInfo info) {
        reportAppLaunchWithArea(context, fromPage, openMode, info);
    }
    public void reportInstall(Context context, String fromPage, int openMode, GaltenorAppInfo info) {
        reportAppLaunchWithArea(context, fromPage, openMode, info);
    }
    public void reportOperate(Context context, String fromPage, int openMode, GaltenorAppInfo info) {
        reportAppLaunchWithArea(context, fromPage, openMode, info);
    }
    public void reportAppOperate(Context context, String fromPage, int openMode, GaltenorAppInfo info) {
        reportAppLaunchWithArea(context, fromPage, openMode, info);
    }
    public void uploadGameRun(Context context, String fromPage, int openMode, GaltenorAppInfo info) {
        reportAppLaunchWithArea(context, fromPage, openMode, info);
    }
    /**
     * Forwards to reportAppLaunch, which never adds node details.
     */
    public void reportMaxPlayerPopup(Context context, String fromPage, int openMode, String openSituation, GaltenorAppInfo info) {
        reportAppLaunch(context, fromPage, openMode, openSituation, info);
    }
    /**
     * Drops non-positive durations before any work starts.
     */
    public void reportAppUseTime(Context context, String packageName, long duration) { reportAppRunning(context, packageName, duration); }
    /**
     * Download aliases forward unchanged.
     */
    public void uploadDownloadStart(GaltenorAppInfo info, String fileType) { reportAppDownloadBegin(info, fileType); }
    public void uploadDownloadFinish(GaltenorAppInfo info, boolean isSucceed, String wrongType, boolean isUpdate, long inputStart,
                                     String fileType) {
        reportAppDownloadFinish(info, isSucceed, wrongType, isUpdate, inputStart, fileType);
    }
    /**
     * Forwards to the plugin install-state logic, including its stamp updates.
     */
    public void reportInstallStep(Context context, boolean isSuccess, boolean isUpload, String reason, String situation,
                                  String file, long inputStart) {
        reportPluginInstallState(context, isSuccess, isUpload, reason, situation, file, inputStart);
    }
    /**
     * Switch aliases forward to reportSwitchNode.
     */
    public void uploadSwitchProxy(Context context, String isAutoChange, String currentSituation, String isSucceed, String failReason,
                                  int switchDuration, String afterNodeId, String afterNodeAppArea, String afterNodeType,
                                  String gamePackage, String nodeIp) {
        reportSwitchNode(context, isAutoChange, currentSituation, isSucceed, failReason, switchDuration, afterNodeId,
                afterNodeAppArea, afterNodeType, gamePackage, nodeIp);
    }
    public void reportSwitchProxy(Context context, String isAutoChange, String currentSituation, String isSucceed, String failReason,
                                  int switchDuration, String afterNodeId, String afterNodeAppArea, String afterNodeType,
                                  String gamePackage, String nodeIp) {
        reportSwitchNode(context, isAutoChange, currentSituation, isSucceed, failReason, switchDuration, afterNodeId,
                afterNodeAppArea, afterNodeType, gamePackage, nodeIp);
    }
    public void reportVpnSwitch(Context context, String isAutoChange, String currentSituation, String isSucceed, String failReason,
                                int switchDuration, String afterNodeId, String afterNodeAppArea, String afterNodeType,
                                String gamePackage, String nodeIp) {
        reportSwitchNode(context, isAutoChange, currentSituation, isSucceed, failReason, switchDuration, afterNodeId,
                afterNodeAppArea, afterNodeType, gamePackage, nodeIp);
    }
    /**
     * Forwards the option and its value unchanged.
     */
    public void reportFirstStartOperate(String option, String optionValue) { reportParamFirstStart(option, optionValue); }

    /**
     * Forwards the login result and reason unchanged.
     */
    public void syncAccount(Context context, boolean isSuccess, String reason) { reportGoogleLogin(context, isSuccess, reason); }
    public void reportGoogleAccounts(Context context, String accounts) {
        // The public parameter is set from whether the accounts string is non-empty. A success is
        // then always reported, with a null reason.
        setPublicParam("is_google_acc_login", !TextUtils.isEmpty(accounts));
        reportGoogleLogin(context, true, null);
    }
    /**
     * Both forward to setPublicParam.
     */
    public void setState(String paramName, boolean flag) { setPublicParam(paramName, flag); }
    public void setUserProperty(String paramName, boolean flag) { setPublicParam(paramName, flag); }
    /**
     * Each call adds 1 to the stored pay count.
     */
    public void markPaidUser(Context context) { incrementPayCount(context); }
    public void addPayAmount(Context context, float money) { addPayMoney(context, money); }

    /**
     * These forward to StatisticsGS. The four-argument report passes mode, action and text in that
     * order.
     */
    public void report(Context context, int mode, String text) { StatisticsGS.getInstance().uploadUserAction(context, mode, text); }
    public void reportEvent(Context context, int mode, String text) { StatisticsGS.getInstance().uploadUserAction(context, mode, text); }
    public void report(Context context, int mode, String text, int action) {
        StatisticsGS.getInstance().uploadUserAction(context, mode, action, text);
    }
    /**
     * Forwards with the extra data string.
     */
    public void reportClickWithData(Context context, int mode, int action, String text, String data) {
        StatisticsGS.getInstance().uploadUserAction(context, mode, action, text, data);
    }
    /**
     * A null array gives "[]". The context argument is not used.
     */
    public String toJsonString(Context context, JSONArray array) { return array == null ? "[]" : array.toString(); }

    /**
     * Only the content type reaches the binding. trackerType and fromPage are not forwarded.
     */
    public void bindExposure(View view, boolean reportExpose, boolean reportClick, ViewTrackerRxBus bus,
                             CompositeDisposable disposable, int trackerType, String fromPage, String contentType) {
        bindTrackerViewContentType(view, reportExpose, reportClick, bus, disposable, contentType);
    }
    /**
     * Forwards to the app-info binding.
     */
    public void trackExposure(View view, boolean reportExpose, boolean reportClick, ViewTrackerRxBus bus,
                              CompositeDisposable disposable, GaltenorAppInfo info, int trackerType, String likeContent) {
        bindTrackerViewAppInfo(view, reportExpose, reportClick, bus, disposable, info, trackerType, likeContent);
    }
    /**
     * Forwards to the entrance binding.
     */
    public void trackExposure(View view, boolean reportExpose, boolean reportClick, ViewTrackerRxBus bus,
                              CompositeDisposable disposable, Entrance entrance, int trackerType, String packageName,
                              String storeAction, String position, String functionName) {
        bindTrackerViewEntrance(view, reportExpose, reportClick, bus, disposable, entrance, trackerType, packageName,
                storeAction, position, functionName);
    }

    /**
     * Dialog and purchase aliases upload the beans unchanged.
     */
    public void trackDialogShow(BiEventDialogShow event) { reportDialogShowEvent(event); }
    public void trackPurchaseStart(BiEventPurchaseGoods event) { reportPurchaseGoods(event); }
    public void trackPurchaseResult(BiEventPurchaseGoods event) { reportPurchaseGoods(event); }
    /**
     * markVipPurchased adds 1 to the pay count, setPurchaseTime overwrites the last pay time, and
     * setPurchasePrice adds the price to the running total.
     */
    public void markVipPurchased(Context context) { incrementPayCount(context); }
    public void setPurchaseTime(Context context, long time) { setLastPayTime(context, time); }
    public void setPurchasePrice(Context context, float price) { addPayMoney(context, price); }

    /**
     * Attaches click/exposure data to a tracked view without touching its click listener; the
     * view's TrackerViewHandle reports it (same path as bindTrackerViewStoreButton). Views that
     * are not TrackerViewHandle are left alone.
     */
    public static void setClickTrack(View view, String buttonName, String bannerArea, String currentPage) {
        // The expose flag is false, the click flag is true, and the bus and disposable are null.
        BiEventContent content = new BiEventContent();
        content.current_page = currentPage;
        content.expose_banner_area = bannerArea;
        content.button_name = buttonName;
        ViewTrackerUtil.getInstance().bindData(view, content, false, true, null, null, 0, true);
    }

    /** Same as setClickTrack, with the game package of the row (GameFunctionFunAdapter). */
    public static void bindViewData(View view, String currentPage, String bannerArea, String buttonName, String gamePackage) {
        // With an empty package, no game fields are set.
        BiEventContent content = new BiEventContent();
        content.current_page = currentPage;
        content.expose_banner_area = bannerArea;
        content.button_name = buttonName;
        if (!TextUtils.isEmpty(gamePackage)) {
            content.game_packagename = gamePackage;
            content.set__items("game", gamePackage);
        }
        ViewTrackerUtil.getInstance().bindData(view, content, false, true, null, null, 0, true);
    }

    public void trackItemExposure(View view, boolean reportExpose, boolean reportClick, ViewTrackerRxBus bus,
                                  CompositeDisposable disposable, String bannerArea, String order, GaltenorAppInfo info) {
        // Writes the area and order onto the info itself before binding, so the placement string
        // becomes the order. bannerArea is also passed as the content type.
        if (info != null) {
            info.fromPageArea = bannerArea;
            info.fromPageAreaPlacement = order;
        }
        bindTrackerViewAppInfo(view, reportExpose, reportClick, bus, disposable, info, 0, bannerArea);
    }

    public void trackItemExposure(View view, boolean reportExpose, boolean reportClick, ViewTrackerRxBus bus,
                                  CompositeDisposable disposable, String bannerArea, String order, AppInfo app) {
        // A non-numeric order falls back to 0. A null order also lands here, because
        // Integer.parseInt throws NumberFormatException for null. fromPage is sent as null.
        int index = 0;
        try {
            index = Integer.parseInt(order);
        } catch (NumberFormatException ignored) {
        }
        bindTrackerViewAppModel(view, reportExpose, reportClick, bus, disposable, app, 0, null, bannerArea, index);
    }

    /**
     * Reports that a dialog's button was shown, once the dialog's view exists.
     */
    public static class ViewReporter {
        public static void reportView(View view, String dialogName, String buttonName, String buttonFunction, String currentPage) {
            // Forwards with no game package.
            reportGameView(view, dialogName, buttonName, buttonFunction, currentPage, null);
        }

        public static void reportGameView(View view, String dialogName, String buttonName, String buttonFunction,
                                          String currentPage, String gamePackage) {
            // Only VISIBLE views are reported, so null, INVISIBLE and GONE views are all skipped.
            if (view == null || view.getVisibility() != View.VISIBLE) {
                return;
            }
            BiEventButtonShow show = new BiEventButtonShow();
            show.current_page = currentPage;
            show.expose_banner_area = dialogName;
            show.button_name = buttonName;
            // A null function is replaced by a literal before it is set.
            show.setButton_function(buttonFunction == null ? "" : buttonFunction);
            if (!TextUtils.isEmpty(gamePackage)) {
                show.game_packagename = gamePackage;
                show.set__items("game", gamePackage);
            }
            BiEventUploader.getInstance().upload(show);
        }
    }
}
