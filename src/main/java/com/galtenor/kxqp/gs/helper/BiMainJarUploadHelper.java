/*
 * Builds analytics event beans from app, banner and plugin data and either hands them to
 * BiUploadHelper for upload or binds them to tracked views through ViewTrackerUtil for later
 * exposure and click reporting. Timed events keep their start stamps in two places. Plugin
 * download, install and pause stamps are longs in the sp_key_plugin_download_switch_state
 * preferences file, and per-app download pause stamps sit in the lastPauseTime column of the app
 * repository. A stored zero means no timing is pending. A begin call stores the stamp; the
 * matching finish call computes the elapsed milliseconds, uploads them and resets the stamp to
 * zero. App start and stop events are built inside ThreadPool tasks, some after fixed delays, so
 * they read account, VIP and proxy state when the task runs rather than when it is requested.
 */
package com.galtenor.kxqp.gs.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibelor.bytedancebi.base.AppBaseInfo;
import com.mibelor.bytedancebi.bean.BiAppUploadInfo;
import com.mibelor.bytedancebi.bean.BiEventAd;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.bean.BiEventAppDownload;
import com.mibelor.bytedancebi.bean.BiEventAppDownloadPause;
import com.mibelor.bytedancebi.bean.BiEventAppImport;
import com.mibelor.bytedancebi.bean.BiEventAppStart;
import com.mibelor.bytedancebi.bean.BiEventAppStopRunning;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiEventFeedback;
import com.mibelor.bytedancebi.bean.BiEventLoginGoogleAccount;
import com.mibelor.bytedancebi.bean.BiEventParamFirstStartAppProcess;
import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods;
import com.mibelor.bytedancebi.bean.BiEventThirdLinkClick;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.helper.BiUploadHelper;
import com.mibelor.bytedancebi.util.TimeUtil;
import com.mibelor.bytedancebi.viewtracker.TrackerViewHandle;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.gs.util.SDCardUtil;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.newappstore.heleper.NewAppStoreModelHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.view.other.StatusBar;
import com.galtenor.kxqp.gs.view.zmbanner.BannerHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.DensityUtil;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * Holds no instance fields: every method works only on its arguments, shared preferences, the app
 * repository or the upload singleton, so the single instance carries no state between calls and
 * static and instance methods can be mixed freely.
 */
public class BiMainJarUploadHelper {
    /**
     * Private so that the holder class below creates the only instance.
     */
    private BiMainJarUploadHelper() {
    }

    /**
     * The holder class is initialized on the first call here, and JVM class initialization runs
     * that once even when several threads call at the same time, so all callers share one object
     * without locking.
     */
    public static BiMainJarUploadHelper getInstance() {
        return BiMainJarUploadHelperHolder.instance;
    }

    private static class BiMainJarUploadHelperHolder {
        public static BiMainJarUploadHelper instance = new BiMainJarUploadHelper();
    }

    /**
     * Writes the plugin pause start stamp. Writing 0 marks that no pause is open, which matches
     * the default that getLastPluginPauseTime reports when nothing was ever stored.
     */
    public static void savePluginPauseTime(Context context, long time) {
        SharedPrefsHelper.getInstance(context, "sp_key_plugin_download_switch_state").putLong("sp_key_plugin_pause_time", time);
    }

    /**
     * Returns 0 when no pause stamp has been written, the same value used to clear one, so callers
     * cannot tell never-paused from already-resumed.
     */
    public static long getLastPluginPauseTime(Context context) {
        return SharedPrefsHelper.getInstance(context, "sp_key_plugin_download_switch_state").getLong("sp_key_plugin_pause_time", 0);
    }

    /**
     * Pairs a pause with its resume. The pause call uploads a zero-length event and stores the
     * current time; the resume call uploads the time since that stamp and clears it. Example: a
     * pause stored at 1,000,000 ms and a resume at 1,045,000 ms give a playTime of 45,000 ms.
     */
    public void uploadPluginPauseEvent(Context context, String pkgName, boolean isResume) {
        if (isResume) {
            //从暂停状态重新开始
            long lastPauseTime = getLastPluginPauseTime(context);
            // A resume with no stored pause, including a second resume after the first one already
            // cleared the stamp, uploads nothing.
            if (lastPauseTime > 0) {
                long playTime = System.currentTimeMillis() - lastPauseTime;
                BiUploadHelper.getInstance().uploadPluginPauseEvent(playTime, pkgName);
                // Clearing the stamp stops a later resume from reporting the same interval a
                // second time.
                savePluginPauseTime(context, 0L);
            }
        } else {
            //开始暂停状态
            BiUploadHelper.getInstance().uploadPluginPauseEvent(0, pkgName);
            // A second pause before any resume overwrites the stamp, so the next resume measures
            // only from the latest pause, while two zero-length pause events have been uploaded.
            savePluginPauseTime(context, System.currentTimeMillis());
        }
    }

    /**
     * Start stamp of the current plugin download, shared between the download and install events;
     * 0 means no download timing is pending.
     */
    public static void savePluginFirstDownloadTime(Context context, long time) {
        SharedPrefsHelper.getInstance(context, "sp_key_plugin_download_switch_state").putLong("sp_key_plugin_first_download_time", time);
    }

    public static long getLastPluginFirstDownloadTime(Context context) {
        return SharedPrefsHelper.getInstance(context, "sp_key_plugin_download_switch_state").getLong("sp_key_plugin_first_download_time", 0);
    }

    /**
     * Start stamp of the current plugin install; 0 means no install timing is pending.
     */
    public static void savePluginFirstInstallTime(Context context, long time) {
        SharedPrefsHelper.getInstance(context, "sp_key_plugin_download_switch_state").putLong("sp_key_plugin_first_install_time", time);
    }

    public static long getLastPluginFirstInstallTime(Context context) {
        return SharedPrefsHelper.getInstance(context, "sp_key_plugin_download_switch_state").getLong("sp_key_plugin_first_install_time", 0);
    }

    /**
     * Tracks one plugin download. With start false it stores a begin stamp only when none is
     * stored and uploads a download-stage event with no result and zero time. With start true it
     * uploads the elapsed time with a success or failure label and clears the stamp.
     */
    public void uploadPluginDownloadEvent(Context context, boolean start, boolean isError, String pkgName) {
        if (start) {
            long lastPluginDownloadTime = getLastPluginFirstDownloadTime(context);
            // A finish without a recorded begin sends nothing, so duplicate finish calls report at
            // most once.
            if (lastPluginDownloadTime > 0) {
                // Example: a begin stamp of 20,000 ms and a finish at 95,000 ms give a playTime of
                // 75,000 ms.
                long playTime = System.currentTimeMillis() - lastPluginDownloadTime;
                String downloadResult = "成功";
                String errorReason = null;
                // On error the reason is the network label when the network is unusable, otherwise
                // the low-storage label when SDCardUtil reports exactly zero free space, otherwise
                // null. The network check wins when both conditions hold.
                if (isError) {
                    downloadResult = "失败";
                    if (!NetworkStateUtils.ifNetUsable(context)) {
                        errorReason = "网络原因";
                    } else if (SDCardUtil.getAvailableSpace() == 0) {
                        errorReason = "内存不足";
                    }
                }
                BiUploadHelper.getInstance().uploadPluginDownloadAndInstallEvent("下载", downloadResult, playTime, errorReason);
                savePluginFirstDownloadTime(context, 0L);
            }
        } else {
            // Only the first begin call of a download stores a stamp and uploads; later begin
            // calls before the finish do nothing, so the measured time runs from the earliest
            // begin.
            if (getLastPluginFirstDownloadTime(context) == 0) {
                savePluginFirstDownloadTime(context, System.currentTimeMillis());
                BiUploadHelper.getInstance().uploadPluginDownloadAndInstallEvent("下载", null, 0, null);
            }
        }
    }

    /**
     * Install timing follows the same begin and finish pattern as the download timing, using the
     * install stage label and the fixed error_plugin reason when isError is true.
     */
    public void uploadPluginInstallEvent(Context context, boolean isComplete, boolean isError) {
        if (isComplete) {
            long lastPluginInstallTime = getLastPluginFirstInstallTime(context);
            // A completion without a recorded install begin sends nothing and leaves the download
            // stamp in place.
            if (lastPluginInstallTime > 0) {
                long playTime = System.currentTimeMillis() - lastPluginInstallTime;
                String installResult = "成功";
                String errorReason = null;
                if (isError) {
                    installResult = "失败";
                    errorReason = "error_plugin";
                }
                BiUploadHelper.getInstance().uploadPluginDownloadAndInstallEvent("安装", installResult, playTime, errorReason);
                savePluginFirstInstallTime(context, 0L);
                // A finished install also clears the download stamp, ending the whole
                // download-and-install sequence so the next download begin starts a fresh timing.
                savePluginFirstDownloadTime(context, 0L);
            }
        } else {
            // Stores a stamp only when none is stored; here the event is uploaded before the stamp
            // is written, the reverse of the download branch, which does not change the stored
            // result.
            if (getLastPluginFirstInstallTime(context) == 0) {
                BiUploadHelper.getInstance().uploadPluginDownloadAndInstallEvent("安装", null, 0, null);
                savePluginFirstInstallTime(context, System.currentTimeMillis());
            }
        }
    }

    /**
     * Drops both pending plugin timings without uploading, so the next begin calls start fresh and
     * an outstanding finish reports nothing.
     */
    public static void clearPluginCacheTime(Context context) {
        savePluginFirstInstallTime(context, 0L);
        savePluginFirstDownloadTime(context, 0L);
    }

    /**
     * Builds a button click event from the app's server version, update time, package and id plus
     * the caller's page and banner area. button_function is left unset, so an event sent through
     * uploadAppButtonClickEventWithSpecial needs it set by the caller or it is dropped.
     */
    public static BiEventAppButtonClick buildBiEventAppButtonClick(GaltenorAppInfo mAppInfo, int mPosition, String currentPage, String banner) {
        BiEventAppButtonClick clickEvent = new BiEventAppButtonClick();
        clickEvent.game_version = mAppInfo.serverVc + "";
        clickEvent.game_update_time = mAppInfo.appUpdateTime;
        clickEvent.current_page = currentPage;
        clickEvent.game_packagename = mAppInfo.getAppPackageName();
        clickEvent.expose_banner_area = banner;
        clickEvent.set__items(mAppInfo.datafinder_game_id);
        // Position goes through setPositionWithSpecilOp rather than a plain field, the same as for
        // the other app events in this class.
        clickEvent.setPositionWithSpecilOp(mPosition);
        return clickEvent;
    }

    public void uploadAppButtonClickEvent(BiEventAppButtonClick clickEvent) {
        BiUploadHelper.getInstance().uploadAppButtonClickEvent(clickEvent);
    }

    public void uploadAppButtonClickEventWithSpecial(BiEventAppButtonClick clickEvent) {
        // Equals is called on the literal, so a null button_function simply fails the check; only
        // the exact update label leads to an upload.
        if ("更新".equals(clickEvent.button_function)) {
            BiUploadHelper.getInstance().uploadAppButtonClickEvent(clickEvent);
        }
    }

    public void uploadAppDownloadPauseEvent(GaltenorAppInfo mAppInfo, String buttonName, String stopReason, String stopDuration) {
        // Shared builder for both pause and continue events. Page, area and position come from the
        // fromPage fields carried on the app object, so those must be filled before the call, and
        // stopDuration arrives already formatted as text.
        BiEventAppDownloadPause pauseEvent = new BiEventAppDownloadPause();
        pauseEvent.game_version = mAppInfo.serverVc + "";//游戏版本
        pauseEvent.game_update_time = mAppInfo.appUpdateTime;//游戏更新时间
        pauseEvent.current_page = mAppInfo.fromPage;//当前页面
        pauseEvent.game_packagename = mAppInfo.getAppPackageName();//游戏包名
        pauseEvent.expose_banner_area = mAppInfo.fromPageArea;//展示位
        pauseEvent.setPositionWithSpecilOp(mAppInfo.fromPageAreaPosition);//展示位置
        pauseEvent.button_name = buttonName;//按钮名称 暂停、继续
        pauseEvent.stop_reason = stopReason;//暂停或停止原因
        pauseEvent.stop_duration = stopDuration;//中断时长
        pauseEvent.set__items(mAppInfo.datafinder_game_id);
        BiUploadHelper.getInstance().uploadAppDownloadPauseEvent(pauseEvent);
    }

    //暂停的时候，进行数据保存
    public void uploadAppDownloadPauseEventHandlePause(Context context, GaltenorAppInfo mAppInfo) {
        // Uploads a manual-pause event and then stores the pause time in the app's database row,
        // not in mAppInfo itself, so the passed object keeps its old lastPauseTime.
        uploadAppDownloadPauseEvent(mAppInfo, "暂停", "手动暂停", null);
        savePauseTime(context, mAppInfo.getAppPackageName());
    }

    //暂停后 继续的时候 进行数据取出并埋点
    public void uploadAppDownloadPauseEventHandleContinue(Context context, GaltenorAppInfo mAppInfo) {
        // Defaults the stop reason to the manual-pause label.
        uploadAppDownloadPauseEventHandleContinue(context, mAppInfo, "手动暂停");
    }

    public void uploadAppDownloadPauseEventHandleContinue(Context context, GaltenorAppInfo mAppInfo, String stopReason) {
        //计算停留时间
        long detail = getAppPauseTime(mAppInfo.lastPauseTime);
        // A stamp of zero yields zero here, so no continue event is sent, but the stored stamp is
        // still cleared below.
        if (detail > 0) {
            uploadAppDownloadPauseEvent(mAppInfo, "继续", stopReason, TimeUtil.millisecondeToSeconde(detail) + "");
        }
        // Clearing runs on every continue, which keeps a later continue from reusing an old stamp.
        clearPauseTime(context, mAppInfo.getAppPackageName());
    }

    /**
     * Returns elapsed milliseconds since lastTime, or 0 when lastTime is 0 or negative, which
     * callers treat as no recorded pause.
     */
    public static long getAppPauseTime(long lastTime) {
        if (lastTime > 0) {
            long now = System.currentTimeMillis();
            return  now - lastTime;
        }
        return 0;
    }

    private void clearPauseTime(Context context, String pkg) {
        // Read, change and write happen in one database transaction, so the update is based on the
        // row as it was read. A package with no row leaves the database unchanged.
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
                if (appInfo != null) {
                    appInfo.lastPauseTime = 0;
                    AppRepository.getInstance(context).updateApp(appInfo);
                }
            }
        });
    }

    private void savePauseTime(Context context, String pkg) {
        // Stamps the current time on the stored row for pkg inside a transaction; nothing is
        // written when no row exists for the package.
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
                if (appInfo != null) {
                    appInfo.lastPauseTime = System.currentTimeMillis();
                    AppRepository.getInstance(context).updateApp(appInfo);
                }
            }
        });
    }

    /**
     * Reports a finished or failed download with its duration since startTime. A startTime of 0 or
     * below means no timing was started, so nothing is sent. isUpdate switches the situation label
     * between update and download.
     */
    public void uploadAppDownloadEventCompleteAndError(GaltenorAppInfo mAppInfo, boolean isSucceed, String wrongType, boolean isUpdate, long startTime) {
        if (startTime > 0) {
            long currentTime = System.currentTimeMillis();
            // Example: a startTime of 5,000 ms and a current time of 125,000 ms give 120,000 ms,
            // converted by TimeUtil.millisecondeToSeconde into the duration field.
            long elapsed = currentTime - startTime;
            BiEventAppDownload downloadEvent = new BiEventAppDownload();
            downloadEvent.game_version = mAppInfo.serverVc + "";//游戏版本
            downloadEvent.game_update_time = mAppInfo.appUpdateTime;//游戏更新时间
            downloadEvent.current_page = mAppInfo.fromPage;//当前页面
            downloadEvent.game_packagename = mAppInfo.getAppPackageName();//游戏包名
            downloadEvent.expose_banner_area = mAppInfo.fromPageArea;//展示位
            downloadEvent.setPositionWithSpecilOp(mAppInfo.fromPageAreaPosition);//展示位置
            // The boolean becomes one of two text labels, success or failure, because the event
            // field is text.
            downloadEvent.is_succeed = isSucceed ? "成功" : "失败";//是否成功
            downloadEvent.wrong_type = wrongType;//错误类型
            downloadEvent.duration = TimeUtil.millisecondeToSeconde(elapsed);//落地时长
            downloadEvent.set__items(mAppInfo.datafinder_game_id);

            if (isUpdate) {
                downloadEvent.current_situation = "更新";//当前情况  下载、安装、更新
            } else {
                downloadEvent.current_situation = "下载";
            }
            BiUploadHelper.getInstance().uploadAppDownloadEvent(downloadEvent);
        }
    }

    /**
     * Uses the same event type and fields as the download report, with the situation fixed to the
     * install label; a startTime of 0 or below again sends nothing.
     */
    public void uploadAppInstallEventCompleteAndError(GaltenorAppInfo mAppInfo, boolean isSucceed, String wrongType, long startTime) {
        if (startTime > 0) {
            long currentTime = System.currentTimeMillis();
            long elapsed = currentTime - startTime;
            BiEventAppDownload downloadEvent = new BiEventAppDownload();
            downloadEvent.game_version = mAppInfo.serverVc + "";//游戏版本
            downloadEvent.game_update_time = mAppInfo.appUpdateTime;//游戏更新时间
            downloadEvent.current_page = mAppInfo.fromPage;//当前页面
            downloadEvent.game_packagename = mAppInfo.getAppPackageName();//游戏包名
            downloadEvent.expose_banner_area = mAppInfo.fromPageArea;//展示位
            downloadEvent.setPositionWithSpecilOp(mAppInfo.fromPageAreaPosition);//展示位置
            downloadEvent.is_succeed = isSucceed ? "成功" : "失败";//是否成功
            downloadEvent.wrong_type = wrongType;//错误类型
            downloadEvent.duration = TimeUtil.millisecondeToSeconde(elapsed);//落地时长
            downloadEvent.current_situation = "安装";
            downloadEvent.set__items(mAppInfo.datafinder_game_id);
            BiUploadHelper.getInstance().uploadAppDownloadEvent(downloadEvent);
        }
    }

    //第三方官网下载/跳转 GT
    public void uploadThirdLinkClickEvent(BiAppUploadInfo biAppUploadInfo, String linkName) {
        // Sends nothing when either argument is null. The link name is matched by substring in a
        // fixed order, so a name containing more than one known site fragment gets the first
        // matching branch's short label. Any other name is sent unchanged.
        if (biAppUploadInfo != null && linkName != null) {
            BiEventThirdLinkClick thirdLinkClickEvent = new BiEventThirdLinkClick();
            exchangeBiAppUploadInfo(biAppUploadInfo, thirdLinkClickEvent);
            if (linkName.contains("hotplaygames")) {
                thirdLinkClickEvent.link_name = "gt";
            } else if (linkName.contains("apkpure")) {
                thirdLinkClickEvent.link_name = "apkpure";
            } else if (linkName.contains("qoo")) {
                thirdLinkClickEvent.link_name = "qoo";
            } else {
                thirdLinkClickEvent.link_name = linkName;
            }
            BiUploadHelper.getInstance().uploadThirdLinkClickEvent(thirdLinkClickEvent);
        }
    }

    /**
     * Copies page, area, update time, package, version text and id from the upload info onto any
     * AppBaseInfo event, which lets the third-link event reuse fields gathered earlier by
     * exchangeAppInfoToBiAppUploadInfo.
     */
    public static void exchangeBiAppUploadInfo(BiAppUploadInfo biAppUploadInfo, AppBaseInfo thirdLinkClickEvent) {
        thirdLinkClickEvent.current_page = biAppUploadInfo.fromPage;//当前页面
        thirdLinkClickEvent.expose_banner_area = biAppUploadInfo.fromPageArea;//展示位
        thirdLinkClickEvent.game_update_time = biAppUploadInfo.appUpdateTime;//更新时间
        thirdLinkClickEvent.game_packagename = biAppUploadInfo.game_packagename;//游戏包名
        thirdLinkClickEvent.game_version = biAppUploadInfo.serverVc + "";//游戏版本
        thirdLinkClickEvent.set__items(biAppUploadInfo.__items);
    }

    //第三方网页版高速下载 GT
    public void uploadThirdLinkWebPageHighClickEvent(String packageName) {
        // Reports only the package name; every other field of the event keeps its default.
        BiEventAppDownload biEventAppDownload = new BiEventAppDownload();
        biEventAppDownload.game_packagename = packageName;
        BiUploadHelper.getInstance().uploadThirdLinkWebPageHighClickEvent(biEventAppDownload);
    }

    //第三方网页版高速下载 GT
    public void uploadThirdLinkWebPageDownloadEvent(String packageName, boolean isSucceed, long duration, String currentSituation) {
        // duration is an elapsed time the caller measured in milliseconds and is converted here;
        // currentSituation is passed through exactly as given.
        BiEventAppDownload biEventAppDownload = new BiEventAppDownload();
        biEventAppDownload.game_packagename = packageName;
        biEventAppDownload.is_succeed = isSucceed ? "成功" : "失败";
        biEventAppDownload.duration = TimeUtil.millisecondeToSeconde(duration);
        biEventAppDownload.current_situation = currentSituation;
        BiUploadHelper.getInstance().uploadThirdLinkWebDownloadEvent(biEventAppDownload);
    }

    /**
     * Timing depends on eventType. Type 2 waits 5000 ms and forces is_open to the success label.
     * Type 3 waits 30 seconds and sets is_open_succeed from whether the game is running at that
     * moment. Any other type is reported at once with the given values.
     */
    public void uploadAppStartEvent(final Context context, final String currentPage, final String appIsOpen, final String appIsOpenSucceed, final String appFailureReason, final int eventType, final GaltenorAppInfo appInfo) {
        if (eventType == 2) {
            ThreadPool.mainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadAppStartEventThread(context, currentPage, "成功", appIsOpenSucceed, appFailureReason, eventType, appInfo);
                }
            }, 5000);
        } else if (eventType == 3) {
            ThreadPool.mainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked when the delayed task runs, so a game that has exited within those
                    // 30 seconds is reported with the failure label.
                    boolean isRunGame = GameUtil.isRunning(appInfo.getAppPackageName());
                    uploadAppStartEventThread(context, currentPage, appIsOpen, isRunGame ? "成功" : "失败", appFailureReason, eventType, appInfo);
                }
            }, 30 * 1000);
        } else {
            // Types other than 2 and 3 skip the proxy and node fields that getAppStartCommonInfo
            // adds.
            uploadAppStartEventThread(context, currentPage, appIsOpen, appIsOpenSucceed, appFailureReason, eventType, appInfo);
        }
    }

    private void uploadAppStartEventThread(final Context context, final String currentPage, final String appIsOpen, final String appIsOpenSucceed, final String appFailureReason, final int eventType, final GaltenorAppInfo appInfo) {
        // Building the event inside a ThreadPool.statistic task moves the preference, account and
        // city-list reads of getAppStartCommonInfo out of the caller.
        ThreadPool.statistic(new Runnable() {
            @Override
            public void run() {
                BiEventAppStart event = new BiEventAppStart();
                // Fills account, VIP and, for types 2 and 3, proxy fields first; the fields set
                // after this call are not touched by that helper.
                getAppStartCommonInfo(context, event, appInfo.getAppPackageName(), eventType);
                event.current_page = currentPage;//当前页面
                event.game_update_time = appInfo.appUpdateTime;//游戏更新时间
                event.game_version = appInfo.serverVc + "";//游戏版本
                event.is_open = appIsOpen;//是否开启
                event.is_open_succeed = appIsOpenSucceed;//是否开启成功
                event.failure_reason = appFailureReason;//失败原因

                event.game_packagename = appInfo.getAppPackageName();//游戏包名
                event.set__items(appInfo.datafinder_game_id);
                BiUploadHelper.getInstance().uploadAppStartEvent(event);
            }
        });
    }

    /**
     * After 5000 ms, sends both a type 2 and a type 3 start event with open and success set, so
     * the type 3 event skips the running-game check done by uploadAppStartEvent.
     */
    public void uploadNativeAppStart(final Context context, final GaltenorAppInfo appInfo) {
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                getInstance().uploadAppStartEventThread(context, null, "成功", "成功", null, 2, appInfo);
                getInstance().uploadAppStartEventThread(context, null, "成功", "成功", null, 3, appInfo);
            }
        }, 5000);
    }

    /**
     * Convenience overload with null open flags and reason; for types 2 and 3 the delayed path
     * still fills one of the two flags.
     */
    public void uploadAppStartEvent(final Context context, final String currentPage, final int eventType, final GaltenorAppInfo appInfo) {
        uploadAppStartEvent(context, currentPage, null, null, null, eventType, appInfo);
    }

    //退出游戏
    public void uploadAppStopRunningEvent(final Context context, final String gpn, final long startTime) {
        // Sends a stop event only when a positive start time is known; 0 means the start was never
        // recorded.
        if (startTime > 0) {
            uploadAppStopRunningEventThread(context, gpn, startTime);
        }
    }

    /**
     * Looks up the app by package inside a ThreadPool.statistic task and drops the event when no
     * row exists for it.
     */
    public void uploadAppStopRunningEventThread(final Context context, final String gpn, final long startTime) {
        ThreadPool.statistic(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(gpn);
                if (appInfo != null) {
                    BiEventAppStopRunning event = new BiEventAppStopRunning();
                    String googleCount = GSUtil.getGoogleAccountCount(context) > 0 ? "登陆了Google帐号" : "没有登陆Google帐号";
                    String vip = UserInfoHelper.getInstance().checkVip(context) ? "VIP用户" : "非VIP用户";
                    event.is_google_account = googleCount;//是否登陆 Google帐号?
                    event.is_vip = vip;//是否vip
                    // Example: a startTime of 100,000 ms and a current time of 400,000 ms give
                    // 300,000 ms, converted by TimeUtil.millisecondeToSeconde and stored as text.
                    String runTimes = "" + TimeUtil.millisecondeToSeconde(System.currentTimeMillis() - startTime);
                    event.playing_duration = runTimes;//游戏运行时长
                    event.game_packagename = appInfo.getAppPackageName();//游戏包名
                    event.set__items(appInfo.datafinder_game_id);
                    event.game_update_time = appInfo.appUpdateTime;
                    event.game_version = appInfo.serverVc + "";
                    BiUploadHelper.getInstance().uploadAppStopRunningEvent(event);
                }
            }
        });
    }

    /**
     * Uses the passed app object directly with no repository lookup and no check on startTime, so
     * callers must pass a start time they actually recorded.
     */
    public void uploadAppStopRunningEventThread(final Context context, final GaltenorAppInfo appInfo, final long startTime) {
        ThreadPool.statistic(new Runnable() {
            @Override
            public void run() {
                BiEventAppStopRunning event = new BiEventAppStopRunning();
                String googleCount = GSUtil.getGoogleAccountCount(context) > 0 ? "登陆了Google帐号" : "没有登陆Google帐号";
                String vip = UserInfoHelper.getInstance().checkVip(context) ? "VIP用户" : "非VIP用户";
                event.is_google_account = googleCount;//是否登陆 Google帐号?
                event.is_vip = vip;//是否vip
                String runTimes = "" + TimeUtil.millisecondeToSeconde(System.currentTimeMillis() - startTime);
                event.playing_duration = runTimes;//游戏运行时长
                event.game_packagename = appInfo.getAppPackageName();//游戏包名
                event.set__items(appInfo.datafinder_game_id);
                event.game_update_time = appInfo.appUpdateTime;
                event.game_version = appInfo.serverVc + "";
                BiUploadHelper.getInstance().uploadAppStopRunningEvent(event);
            }
        });
    }

    /**
     * The version comes from getVersionCode rather than the serverVc used by the other app events;
     * the result flag becomes the success or failure label.
     */
    public void uploadAppImportEvent(GaltenorAppInfo appInfo, String currentPage, String keyWord, boolean isSucceed) {
        BiEventAppImport beai = new BiEventAppImport();
        beai.keyword_search = keyWord;
        beai.current_page = currentPage;
        beai.is_succeed = isSucceed ? "成功" : "失败";
        beai.game_version = appInfo.getVersionCode() + "";
        beai.game_packagename = appInfo.getAppPackageName();
        beai.set__items(appInfo.datafinder_game_id);
        BiUploadHelper.getInstance().uploadAppStopImportEvent(beai);
    }

    /**
     * Forwards an event the caller has already filled; the following pass-through methods work the
     * same way for their event types.
     */
    public void uploadPurchaseGoodsEvent(BiEventPurchaseGoods biEventPurchaseGoods) {
        BiUploadHelper.getInstance().uploadPurchaseGoodsEvent(biEventPurchaseGoods);
    }

    /**
     * Reads whether an account was bought from the sp_total_info preferences through the
     * application context, defaulting to not bought, and the stored proxy address used for Play
     * login from the VPN region preferences, defaulting to an empty string.
     */
    public void uploadLoginGoogleAccountEvent(Context context, boolean isSucceed, String failedReason) {
        BiEventLoginGoogleAccount bi = new BiEventLoginGoogleAccount();
        boolean isPaid = SharedPrefsHelper.getInstance(context.getApplicationContext(), "sp_total_info").getBoolean("sp_key_bought_google_account", false);
        bi.is_paid_vip = isPaid ? "购买过" : "没有购买过";
        bi.failure_reason = failedReason;
        bi.is_succeed = isSucceed ? "成功" : "失败";
        bi.gp_IP = SharedPrefsHelper.getInstance(context, "sp_config_vpn_regin_id").getString("sp_key_config_vpn_id_and_port_for_gp", "");
        BiUploadHelper.getInstance().uploadLoginGoogleAccountEvent(bi);
    }

    public void uploadContentClickEvent(BiEventContent contentEvent) {
        BiUploadHelper.getInstance().uploadContentClickEvent(contentEvent);
    }

    public void uploadContentExposureEvent(BiEventContent contentEvent) {
        BiUploadHelper.getInstance().uploadContentExposureEvent(contentEvent);
    }

    public void uploadAdRequestEvent(BiEventAd biEventLogin) {
        BiUploadHelper.getInstance().uploadAdRequestEvent(biEventLogin);
    }

    /**
     * items is passed straight to set__items, the same id slot the app events fill with
     * datafinder_game_id.
     */
    public void uploadFeedbackEvent(String pkg, String app_question_type, String app_question_sub_type, String items) {
        BiEventFeedback biEventFeedback = new BiEventFeedback();
        biEventFeedback.game_packagename = pkg;
        biEventFeedback.app_question_type = app_question_type;
        biEventFeedback.app_question_sub_type = app_question_sub_type;
        biEventFeedback.set__items(items);
        BiUploadHelper.getInstance().uploadFeedbackEvent(biEventFeedback);
    }

    public void uploadBrowsePageEvent(BiEventBrowsePage beb) {
        BiUploadHelper.getInstance().uploadBrowsePageEvent(beb);
    }

    public void uploadClickEvent(BiEventClick beb) {
        BiUploadHelper.getInstance().uploadClickEvent(beb);
    }

    /**
     * The three dialog overloads send just a name, a name plus package, id and update time when
     * appInfo is non-null, or a name plus a bare package string.
     */
    public void uploadDialogShowEvent(String dialogName) {
        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        biEventDialogShow.dialog_name = dialogName;
        BiUploadHelper.getInstance().uploadDialogShowEvent(biEventDialogShow);
    }

    public void uploadDialogShowEvent(String dialogName, GaltenorAppInfo appInfo) {
        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        biEventDialogShow.dialog_name = dialogName;
        if (appInfo != null) {
            biEventDialogShow.game_packagename = appInfo.getAppPackageName();
            biEventDialogShow.set__items(appInfo.datafinder_game_id);
            biEventDialogShow.game_update_time = appInfo.appUpdateTime;
        }
        BiUploadHelper.getInstance().uploadDialogShowEvent(biEventDialogShow);
    }

    public void uploadDialogShowEvent(String dialogName, String pkg) {
        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        biEventDialogShow.dialog_name = dialogName;
        biEventDialogShow.game_packagename = pkg;
        BiUploadHelper.getInstance().uploadDialogShowEvent(biEventDialogShow);
    }

    /**
     * Fills the basic click fields and forwards to uploadClickEvent(BiEventClick); the game name,
     * package and id stay empty.
     */
    public void uploadClickEvent(String current_page,
                                 String expose_banner_area,
                                 String page_type,
                                 String button_name,
                                 String button_function) {
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = current_page;
        biEventClick.expose_banner_area = expose_banner_area;
        biEventClick.button_function = button_function;
        biEventClick.button_name = button_name;
        biEventClick.page_type = page_type;//页面类型
        uploadClickEvent(biEventClick);
    }

    /**
     * Runs on a ThreadPool.io task because it may read the app row for pkg. An empty or null pkg,
     * or a package with no row, still sends the click, only without game name, package or id.
     */
    public void uploadClickEvent(final Context context, final String firstPage, final String area, final String pageType,
                                 final String buttonName, final String buttonFun, final String pkg) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo appInfo = null;
                if (!TextUtils.isEmpty(pkg)) {
                    appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
                }
                BiEventClick biEventClick = new BiEventClick();
                biEventClick.current_page = firstPage;
                biEventClick.expose_banner_area = area;
                biEventClick.button_function = buttonFun;
                biEventClick.button_name = buttonName;
                biEventClick.page_type = pageType;//页面类型
                if (appInfo != null) {
                    biEventClick.game_name = appInfo.getAppName();
                    biEventClick.game_packagename = appInfo.getAppPackageName();
                    biEventClick.set__items(appInfo.datafinder_game_id);
                }
                uploadClickEvent(biEventClick);
            }
        });
    }

    /**
     * Same as the basic click overload, adding game name, package and id when appInfo is non-null.
     */
    public void uploadClickEvent(String current_page,
                                 String expose_banner_area,
                                 String page_type,
                                 String button_name,
                                 String button_function, GaltenorAppInfo appInfo) {
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = current_page;
        biEventClick.expose_banner_area = expose_banner_area;
        biEventClick.button_function = button_function;
        biEventClick.button_name = button_name;
        biEventClick.page_type = page_type;//页面类型
        if (appInfo != null) {
            biEventClick.game_name = appInfo.getAppName();
            biEventClick.game_packagename = appInfo.getAppPackageName();
            biEventClick.set__items(appInfo.datafinder_game_id);
        }
        uploadClickEvent(biEventClick);
    }

    /**
     * Fixes the function to the search label, the button to the search-box label and the page type
     * to the home label; the next overload differs only in taking the button name from the caller.
     */
    public void uploadSearchButtonClickEvent(String current_page,
                                             String expose_banner_area,
                                             String search_way,
                                             String keyword_search) {
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = current_page;
        biEventClick.expose_banner_area = expose_banner_area;
        biEventClick.button_function = "搜索";
        biEventClick.button_name = "搜索框";
        biEventClick.page_type = "主页";
        biEventClick.search_way = search_way;
        biEventClick.keyword_search = keyword_search;
        uploadClickEvent(biEventClick);
    }

    public void uploadSearchButtonClickEvent(String current_page,
                                             String expose_banner_area,
                                             String search_way,
                                             String keyword_search,
                                             String button_name) {
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = current_page;
        biEventClick.expose_banner_area = expose_banner_area;
        biEventClick.button_function = "搜索";
        biEventClick.button_name = button_name;
        biEventClick.page_type = "主页";
        biEventClick.search_way = search_way;
        biEventClick.keyword_search = keyword_search;
        uploadClickEvent(biEventClick);
    }

    /**
     * Sets the account flag from whether the account count is above zero and the VIP flag from
     * UserInfoHelper. Only types 2 and 3 also get the proxy addresses and the node area.
     */
    private void getAppStartCommonInfo(Context context, BiEventAppStart event, String pkg, int eventType) {
        String googleCount = GSUtil.getGoogleAccountCount(context) > 0 ? "登陆了Google帐号" : "没有登陆Google帐号";
        String vip = UserInfoHelper.getInstance().checkVip(context) ? "VIP用户" : "非VIP用户";
        event.is_google_account = googleCount;//是否登陆 Google帐号?
        event.is_vip = vip;//是否vip
        if (eventType == 2 || eventType == 3) {
            // Addresses are stored per package under suffixed keys: for package a.b the keys are
            // a.b, a.b_gp, a.b_dl and a.b_download, each defaulting to an empty string.
            String nodeIp = SharedPrefsHelper.getInstance(context, "last_app_bind_proxy").getString(pkg, "");
            String gpIp = SharedPrefsHelper.getInstance(context, "last_app_bind_proxy").getString(pkg + "_gp", "");
            String loadIp = SharedPrefsHelper.getInstance(context, "last_app_bind_proxy").getString(pkg + "_dl", "");
            String downIp = SharedPrefsHelper.getInstance(context, "last_app_bind_proxy").getString(pkg + "_download", "");
            String cityList = SharedPrefsHelper.getInstance(context, "sp_city_config").getString("sp_city_config", "");
            // The node area is the id of the city at the selected VPN region index in the parsed
            // and regrouped city list. It stays null when the list is null or too short. Example:
            // with 3 cities, index 3 yields null and index 2 yields the third city's id.
            List<CityBean> list = JsonUtil.regroup(context, JsonUtil.parserCity(cityList, true));
            int index = GSUtil.getPreReginVpnIndex(context);
            String nodeArea = list != null && list.size() > index ? list.get(index).getId() : null;
            event.node_IP = nodeIp;//启动节点IP
            event.gp_IP = gpIp;//登录Gmail验证IP
            event.down_IP = downIp;//下载IP
            event.load_IP = loadIp;//拉启动IP
            event.node_area = nodeArea;
        }
    }

    /**
     * Search keyword and result are attached only when appInfo is non-null, while content_type is
     * always set and the event is always uploaded.
     */
    public void uploadContentClickEventSearch(GaltenorAppInfo appInfo, String content_type, String keyword_search, String search_result) {
        BiEventContent content = new BiEventContent();
        if (appInfo != null) {
            content.game_packagename = appInfo.getAppPackageName();
            content.game_update_time = appInfo.appUpdateTime;
            content.set__items(appInfo.datafinder_game_id);
            content.game_version = appInfo.serverVc + "";
            content.current_page = appInfo.fromPage;//来路
            content.expose_banner_area = appInfo.fromPageArea;//展示位
            content.setPositionWithSpecilOp(appInfo.fromPageAreaPosition);//展示序号
            content.keyword_search = keyword_search;
            content.search_result = search_result;
        }
        content.content_type = content_type;
        BiUploadHelper.getInstance().uploadContentClickEvent(content);
    }

    /**
     * Like the search variant without the search fields; a null appInfo still uploads an event
     * carrying only content_type.
     */
    public void uploadContentClickEvent(GaltenorAppInfo appInfo, String content_type) {
        BiEventContent content = new BiEventContent();
        if (appInfo != null) {
            content.game_packagename = appInfo.getAppPackageName();
            content.game_update_time = appInfo.appUpdateTime;
            content.set__items(appInfo.datafinder_game_id);
            content.game_version = appInfo.serverVc + "";
            content.current_page = appInfo.fromPage;//来路
            content.expose_banner_area = appInfo.fromPageArea;//展示位
            content.setPositionWithSpecilOp(appInfo.fromPageAreaPosition);//展示序号
        }
        content.content_type = content_type;
        BiUploadHelper.getInstance().uploadContentClickEvent(content);
    }

    /**
     * Uploaded only when a content_type was set. That happens only for icon type 4, or type 5
     * while FlagHelper.isEnabled() is false. All other apps, and a null appInfo, produce no
     * event.
     */
    public void uploadContentClickEvent(GaltenorAppInfo appInfo, PageDes pageDes, int itemPosition) {
        BiEventContent content = new BiEventContent();
        if (appInfo != null) {
            content.game_packagename = appInfo.getAppPackageName();
            content.game_update_time = appInfo.appUpdateTime;
            content.set__items(appInfo.datafinder_game_id);
            content.game_version = appInfo.serverVc + "";
            // Only icon types 4 and 5 give a content type here; the check at the end decides
            // whether anything is sent.
            if (appInfo.virtual_DisPlay_Icon_Type == 4) {
                content.content_type = "谷歌帐号活动";
            } else if (appInfo.virtual_DisPlay_Icon_Type == 5) {
                if (!FlagHelper.isEnabled()) {
                    content.content_type = "详情页";//内容类型
                }
            }
        }
        if (pageDes != null) {
            content.current_page = pageDes.firstPage;
            content.expose_banner_area = pageDes.secondArea;
        }
        // Position comes from itemPosition, not from the app's fromPageAreaPosition, and page and
        // area come from pageDes.
        content.setPositionWithSpecilOp(itemPosition);
        if (!StringUtils.isEmpty(content.content_type)) {
            BiUploadHelper.getInstance().uploadContentClickEvent(content);
        }
    }

    /**
     * content_type is the web-link label with link_address when market_strategy and market_isjump
     * are both 1 and market_jumplink is non-empty; otherwise it is the detail-page label. A null
     * appInfo uploads an event with no type.
     */
    public void uploadContentClickEventRank(GaltenorAppInfo appInfo) {
        BiEventContent content = new BiEventContent();
        if (appInfo != null) {
            content.game_packagename = appInfo.getAppPackageName();
            content.game_update_time = appInfo.appUpdateTime;
            content.set__items(appInfo.datafinder_game_id);
            content.game_version = appInfo.serverVc + "";
            content.current_page = appInfo.fromPage;//来路
            content.expose_banner_area = appInfo.fromPageArea;//展示位
            content.setPositionWithSpecilOp(appInfo.fromPageAreaPosition);//展示序号
            if (appInfo.market_strategy == 1 && appInfo.market_isjump == 1) {
                if (!StringUtils.isEmpty(appInfo.market_jumplink)) {
                    content.content_type = "网页链接";
                    content.link_address = appInfo.market_jumplink;
                } else {
                    content.content_type = "详情页";
                }
            } else {
                content.content_type = "详情页";
            }
        }
        BiUploadHelper.getInstance().uploadContentClickEvent(content);
    }

    /**
     * Applies the same content-type rule as the rank variant to the AppInfo model, using
     * apk_update_version as version text, pageDes for page and area, and itemPosition for
     * position.
     */
    public void uploadContentClickEventToday(AppInfo appInfo, PageDes pageDes, int itemPosition) {
        BiEventContent event = new BiEventContent();
        if (appInfo != null) {
            event.game_packagename = appInfo.packageName;
            event.game_update_time = appInfo.appUpdateTime;
            event.set__items(appInfo.datafinder_game_id);
            event.game_version = appInfo.apk_update_version + "";
            if (appInfo.market_strategy == 1 && appInfo.market_isjump == 1) {
                if (!StringUtils.isEmpty(appInfo.market_jumplink)) {
                    event.content_type = "网页链接";
                    event.link_address = appInfo.market_jumplink;
                } else {
                    event.content_type = "详情页";
                }
            } else {
                event.content_type = "详情页";
            }
        }
        if (pageDes != null) {
            event.current_page = pageDes.firstPage;
            event.expose_banner_area = pageDes.secondArea;
        }
        event.setPositionWithSpecilOp(itemPosition);
        BiUploadHelper.getInstance().uploadContentClickEvent(event);
    }

    /**
     * Wraps an option name and its value into the first-start process event and uploads it.
     */
    public void uploadFirstStartAppProcessEvent(String operate_option, String operate_option_value) {
        BiEventParamFirstStartAppProcess p = new BiEventParamFirstStartAppProcess();
        p.operate_option = operate_option;
        p.operate_option_value = operate_option_value;
        BiUploadHelper.getInstance().uploadFirstStartAppProcessEvent(p);
    }

    /**
     * Returns the top offset in pixels: a 54 dp bar converted by DensityUtil.dip2px plus the
     * cached status bar height. Example: if the bar converts to 108 px and the status bar is 48
     * px, the result is 156.
     */
    public static int mainTopY(Context context) {
        int topBar = DensityUtil.dip2px(context, 54);
        int statusBar = StatusBar.getStatusBarHeightCache(context);
        LogUtil.d("BiMainJarUploadHelper", "mainTopY btopBar:" + topBar + " statusBar:" + statusBar);
        return topBar + statusBar;//54dp +statusBar
    }

    public void bindViewTrackerData(View view, boolean exposure, boolean clickable, ViewTrackerRxBus viewTrackerRxBus,
        CompositeDisposable mCompositeDisposable, GaltenorAppInfo appInfo, int itemPosition, String content_type) {
        // Only views implementing TrackerViewHandle are bound; for any other view the call does
        // nothing. The event is not uploaded here but handed to ViewTrackerUtil.bindData with the
        // rx bus and disposable container, and the final flag is always true.
        if (view instanceof TrackerViewHandle) {
            BiEventContent content = new BiEventContent();
            if (appInfo != null) {
                content.game_packagename = appInfo.getAppPackageName();
                content.game_update_time = appInfo.appUpdateTime;
                content.set__items(appInfo.datafinder_game_id);
                content.game_version = appInfo.serverVc + "";
                content.current_page = appInfo.fromPage;//来路
                content.expose_banner_area = appInfo.fromPageArea;//展示位
                content.setPositionWithSpecilOp(appInfo.fromPageAreaPosition);//展示序号
            }
            // content_type is set even when appInfo is null, so a bound view always carries the
            // caller's type.
            content.content_type = content_type;
            ViewTrackerUtil.getInstance().bindData(view, content, exposure, clickable, viewTrackerRxBus, mCompositeDisposable, itemPosition, true);
        }
    }

    public void bindViewTrackerStoreData(View view, boolean exposure, boolean clickable, ViewTrackerRxBus viewTrackerRxBus,
                                    CompositeDisposable mCompositeDisposable, NewAppStoreModelHelper.AppModel appInfo, int itemPosition, String content_type) {
        // Store-model form of the tracker binding; unlike bindViewTrackerData, content_type is set
        // only when appInfo is non-null.
        if (view instanceof TrackerViewHandle) {
            BiEventContent content = new BiEventContent();
            if (appInfo != null) {
                content.game_packagename = appInfo.pkg;
                content.game_update_time = appInfo.game_update_time;
                content.set__items(appInfo.datafinder_game_id);
                content.game_version = appInfo.appVer + "";
                content.current_page = appInfo.fromPage;//来路
                content.expose_banner_area = appInfo.fromPageArea;//展示位
                content.setPositionWithSpecilOp(appInfo.fromPageAreaPosition);//展示序号
                content.content_type = content_type;
            }
            ViewTrackerUtil.getInstance().bindData(view, content, exposure, clickable, viewTrackerRxBus, mCompositeDisposable, itemPosition, true);
        }
    }

    /**
     * Uploads a click directly for a store model with the same fields the store binding sets; a
     * null model uploads an empty event.
     */
    public void uploadClickEventStoreData(NewAppStoreModelHelper.AppModel appInfo, String content_type) {
        BiEventContent content = new BiEventContent();
        if (appInfo != null) {
            content.game_packagename = appInfo.pkg;
            content.game_update_time = appInfo.game_update_time;
            content.set__items(appInfo.datafinder_game_id);
            content.game_version = appInfo.appVer + "";
            content.current_page = appInfo.fromPage;//来路
            content.expose_banner_area = appInfo.fromPageArea;//展示位
            content.setPositionWithSpecilOp(appInfo.fromPageAreaPosition);//展示序号
            content.content_type = content_type;
        }
        BiUploadHelper.getInstance().uploadContentClickEvent(content);
    }

    //数据内容 Banner
    public void bindViewTrackerBannerData(View view, boolean exposure,
                                          boolean clickable,
                                          ViewTrackerRxBus viewTrackerRxBus,
                                          CompositeDisposable mCompositeDisposable,
                                          BannerHelper.Item appInfo, int itemPosition, int orderIndex) {
        // A bannerTypeId from 1 to 4 sets the type and link fields and skips the Type checks;
        // otherwise the banner's Type chooses them. Example: bannerTypeId 3 gives the web-link
        // label with url as the address and des as the name, while bannerTypeId 1 puts name in the
        // package field.
        if (view instanceof TrackerViewHandle) {
            BiEventContent content = new BiEventContent();
            if (appInfo != null) {
                content.game_update_time = appInfo.game_update_time;
                content.set__items(appInfo.datafinder_game_id);
                content.game_version = appInfo.apk_update_version + "";
                content.current_page = appInfo.fromPage;//来路
                content.expose_banner_area = appInfo.fromPageArea;//展示位
                // Here the shown order is fromPageAreaPosition as text, while orderIndex is passed
                // separately to bindData.
                content.expose_banner_order = appInfo.fromPageAreaPosition + "";//展示序号
            }
            boolean typeMatch = false;
            if (appInfo.bannerTypeId == 1) {
                content.game_packagename = appInfo.name;
                content.content_type = "详情页";//内容类型
                typeMatch = true;
            } else if (appInfo.bannerTypeId == 2) {
                content.link_name = appInfo.deeplink;//链接名称
                content.content_type = "游戏合集";//内容类型
                typeMatch = true;
            } else if (appInfo.bannerTypeId == 3) {
                content.link_address = appInfo.url;//链接地址
                content.link_name = appInfo.des;//链接名称
                content.content_type = "网页链接";//内容类型
                typeMatch = true;
            } else if (appInfo.bannerTypeId == 4) {
                content.game_packagename = appInfo.name;
                content.link_address = appInfo.url;//链接地址
                content.link_name = appInfo.des;//链接名称
                content.content_type = "文章详情";//内容类型
                typeMatch = true;
            }
            // needTaru starts true; among the Type branches only DOWNLOAD_URL changes it. A null
            // Type or an unlisted value keeps it true with no content type.
            boolean needTaru = true;
            if (!typeMatch) {
                if (appInfo.type != null) {
                    if (appInfo.type == BannerHelper.Type.BANNER_RECOMMEND) {
                        content.link_name = appInfo.des;//链接名称
                        content.content_type = "反馈";//内容类型
                        needTaru = true;
                    } else if (appInfo.type == BannerHelper.Type.APP_DETAIL) {
                        content.game_packagename = appInfo.url;//app详情页
                        content.content_type = "详情页";//内容类型
                        needTaru = true;
                    } else if (appInfo.type == BannerHelper.Type.DEFAULT_BROWSER) {
                        content.link_address = appInfo.url;//链接地址
                        content.link_name = appInfo.des;//链接名称
                        content.content_type = "网页链接";//内容类型
                        needTaru = true;
                    } else if (appInfo.type == BannerHelper.Type.DOWNLOAD_URL) {
                        // DOWNLOAD_URL banners get no content type and are bound with needTaru
                        // false.
                        needTaru = false;
                    } else if (appInfo.type == BannerHelper.Type.INTERNAL_BROWSER) {
                        content.link_address = appInfo.url;//链接地址
                        content.link_name = appInfo.des;//链接名称
                        content.content_type = "网页链接";//内容类型
                    } else if (appInfo.type == BannerHelper.Type.TOPIC_DETAIL) {//app评论页
                        content.link_address = appInfo.url;//链接地址
                        content.link_name = appInfo.des;//链接名称
                        content.content_type = "推荐详情";//内容类型
                        needTaru = true;
                    } else if (appInfo.type == BannerHelper.Type.WEB_VIEW) {//banner文章H5
                        content.link_address = appInfo.url;//链接地址
                        content.link_name = appInfo.des;//链接名称
                        content.content_type = "推荐详情";//内容类型
                        needTaru = true;
                    } else if (appInfo.type == BannerHelper.Type.ARTICLE_WITH_SHARE) {//H5 文章详情, 需要展示分享按钮
                        content.link_address = appInfo.url;//链接地址
                        content.link_name = appInfo.des;//链接名称
                        content.content_type = "推荐详情";//内容类型
                        needTaru = true;
                    } else if (appInfo.type == BannerHelper.Type.BANNER_APP_RECOMMEND) {
                        content.link_address = appInfo.url;//链接地址
                        content.link_name = appInfo.des;//链接名称
                        content.content_type = "推荐详情";//内容类型
                        needTaru = true;
                    }
                }
            }
            // The banner overload of bindData also takes orderIndex, after the same itemPosition
            // and needTaru arguments as the other bindings.
            ViewTrackerUtil.getInstance().bindData(view, content, exposure, clickable,
                    viewTrackerRxBus, mCompositeDisposable, itemPosition, needTaru, orderIndex);
        }
    }

    //数据内容 Banner
    public void bindViewTrackerBannerDataClick(BannerHelper.Item appInfo) {
        // Uses fromPageAreaPosition + 1 as the order; for position 2 the reported order is "3".
        bindViewTrackerBannerDataClick(appInfo, appInfo.fromPageAreaPosition + 1);
    }

    //数据内容 Banner
    public void bindViewTrackerBannerDataClick(BannerHelper.Item appInfo, int orderIndex) {
        // Click counterpart of the banner binding with the same type rules, but the order comes
        // from orderIndex and the event is uploaded directly.
        BiEventContent content = new BiEventContent();
        if (appInfo != null) {
            content.game_update_time = appInfo.game_update_time;
            content.set__items(appInfo.datafinder_game_id);
            content.game_version = appInfo.apk_update_version + "";
            content.current_page = appInfo.fromPage;//来路
            content.expose_banner_area = appInfo.fromPageArea;//展示位
            content.expose_banner_order = orderIndex + "";//展示序号
        }
        boolean typeMatch = false;
        boolean needTaru = true;
        if (appInfo.bannerTypeId == 1) {
            content.game_packagename = appInfo.name;
            content.content_type = "详情页";//内容类型
            typeMatch = true;
        } else if (appInfo.bannerTypeId == 2) {
            content.link_name = appInfo.deeplink;//链接名称
            content.content_type = "游戏合集";//内容类型
            typeMatch = true;
        } else if (appInfo.bannerTypeId == 3) {
            content.link_address = appInfo.url;//链接地址
            content.link_name = appInfo.des;//链接名称
            content.content_type = "网页链接";//内容类型
            typeMatch = true;
        } else if (appInfo.bannerTypeId == 4) {
            content.game_packagename = appInfo.name;
            content.link_address = appInfo.url;//链接地址
            content.link_name = appInfo.des;//链接名称
            content.content_type = "文章详情";//内容类型
            typeMatch = true;
        }
        if (!typeMatch) {
            if (appInfo.type != null) {
                if (appInfo.type == BannerHelper.Type.BANNER_RECOMMEND) {
                    content.link_name = appInfo.des;//链接名称
                    content.content_type = "反馈";//内容类型
                    needTaru = true;
                } else if (appInfo.type == BannerHelper.Type.APP_DETAIL) {
                    content.game_packagename = appInfo.url;//app详情页
                    content.content_type = "详情页";//内容类型
                    needTaru = true;
                } else if (appInfo.type == BannerHelper.Type.DEFAULT_BROWSER) {
                    content.link_address = appInfo.url;//链接地址
                    content.link_name = appInfo.des;//链接名称
                    content.content_type = "网页链接";//内容类型
                    needTaru = true;
                } else if (appInfo.type == BannerHelper.Type.DOWNLOAD_URL) {
                    needTaru = false;
                } else if (appInfo.type == BannerHelper.Type.INTERNAL_BROWSER) {
                    content.link_address = appInfo.url;//链接地址
                    content.link_name = appInfo.des;//链接名称
                    content.content_type = "网页链接";//内容类型
                    needTaru = true;
                } else if (appInfo.type == BannerHelper.Type.TOPIC_DETAIL) {//app评论页 用“推荐详情”
                    content.link_address = appInfo.url;//链接地址
                    content.link_name = appInfo.des;//链接名称
                    content.content_type = "推荐详情";//内容类型
                    needTaru = true;
                } else if (appInfo.type == BannerHelper.Type.WEB_VIEW) {//banner文章H5 用“推荐详情”
                    content.link_address = appInfo.url;//链接地址
                    content.link_name = appInfo.des;//链接名称
                    content.content_type = "推荐详情";//内容类型
                    needTaru = true;
                } else if (appInfo.type == BannerHelper.Type.ARTICLE_WITH_SHARE) {//H5 文章详情, 需要展示分享按钮 用“推荐详情”
                    content.link_address = appInfo.url;//链接地址
                    content.link_name = appInfo.des;//链接名称
                    content.content_type = "推荐详情";//内容类型
                    needTaru = true;
                } else if (appInfo.type == BannerHelper.Type.BANNER_APP_RECOMMEND) {
                    content.link_address = appInfo.url;//链接地址
                    content.link_name = appInfo.des;//链接名称
                    content.content_type = "推荐详情";//内容类型
                    needTaru = true;
                }
            }
        }
        // DOWNLOAD_URL banners leave needTaru false and so send nothing; every other case uploads,
        // including ones where no content type was set.
        if (needTaru) {
            BiUploadHelper.getInstance().uploadContentClickEvent(content);
        }
    }

    //排行榜
    public void bindViewTrackerRankData(View view, boolean exposure,
                                        boolean clickable,
                                        ViewTrackerRxBus viewTrackerRxBus,
                                        CompositeDisposable mCompositeDisposable,
                                        GaltenorAppInfo appInfo, int itemPosition) {
        // Rank items use the market jump rule for content_type: the web-link label with
        // link_address when both market flags are 1 and a jump link exists, and the detail-page
        // label otherwise.
        if (view instanceof TrackerViewHandle) {
            BiEventContent content = new BiEventContent();
            if (appInfo != null) {
                content.game_packagename = appInfo.getAppPackageName();
                content.game_update_time = appInfo.appUpdateTime;
                content.set__items(appInfo.datafinder_game_id);
                content.game_version = appInfo.serverVc + "";
                content.current_page = appInfo.fromPage;//来路
                content.expose_banner_area = appInfo.fromPageArea;//展示位
                content.setPositionWithSpecilOp(appInfo.fromPageAreaPosition);//展示序号
            }
            if (appInfo.market_strategy == 1 && appInfo.market_isjump == 1) {
                if (!StringUtils.isEmpty(appInfo.market_jumplink)) {
                    content.content_type = "网页链接";
                    content.link_address = appInfo.market_jumplink;
                } else {
                    content.content_type = "详情页";
                }
            } else {
                content.content_type = "详情页";
            }
            ViewTrackerUtil.getInstance().bindData(view, content, exposure, clickable, viewTrackerRxBus, mCompositeDisposable, itemPosition, true);
        }
    }

    //搜索
    //keyword_search  当此次使用的关键词
    //搜索结果 search_result  当次搜索出的结果
    public void bindViewTrackerSearchData(View view, boolean exposure,
                                          boolean clickable,
                                          ViewTrackerRxBus viewTrackerRxBus,
                                          CompositeDisposable mCompositeDisposable,
                                          GaltenorAppInfo appInfo, int itemPosition, String keyWord, int searchResult) {
        // Adds the keyword and the result count, turned into text (12 becomes "12"), when appInfo
        // is non-null. The content type follows the same market jump rule as the rank binding.
        if (view instanceof TrackerViewHandle) {
            BiEventContent content = new BiEventContent();
            if (appInfo != null) {
                content.game_packagename = appInfo.getAppPackageName();
                content.game_update_time = appInfo.appUpdateTime;
                content.set__items(appInfo.datafinder_game_id);
                content.game_version = appInfo.serverVc + "";
                content.current_page = appInfo.fromPage;//来路
                content.expose_banner_area = appInfo.fromPageArea;//展示位
                content.setPositionWithSpecilOp(appInfo.fromPageAreaPosition);//展示序号
                content.search_result = "" + searchResult;//搜索结果
                content.keyword_search = keyWord;//搜索关键词
            }
            if (appInfo.market_strategy == 1 && appInfo.market_isjump == 1) {
                if (!StringUtils.isEmpty(appInfo.market_jumplink)) {
                    content.content_type = "网页链接";
                    content.link_address = appInfo.market_jumplink;
                } else {
                    content.content_type = "详情页";
                }
            } else {
                content.content_type = "详情页";
            }
            ViewTrackerUtil.getInstance().bindData(view, content, exposure, clickable, viewTrackerRxBus, mCompositeDisposable, itemPosition, true);
        }
    }

    public void bindViewTrackerTodayData(View view, boolean exposure,
                                         boolean clickable,
                                         ViewTrackerRxBus viewTrackerRxBus,
                                         CompositeDisposable mCompositeDisposable,
                                         AppInfo appInfo, int itemPosition, PageDes pageDes, int blockItemIndex) {
        // Today items take page and area from pageDes and position from blockItemIndex, while
        // itemPosition is passed only to the tracker.
        if (view instanceof TrackerViewHandle) {
            BiEventContent event = new BiEventContent();
            if (appInfo != null) {
                event.game_packagename = appInfo.packageName;
                event.game_update_time = appInfo.appUpdateTime;
                event.set__items(appInfo.datafinder_game_id);
                event.game_version = appInfo.apk_update_version + "";
            }

            event.setPositionWithSpecilOp(blockItemIndex);//展示的位置
            if (pageDes != null) {
                event.current_page = pageDes.firstPage;
                event.expose_banner_area = pageDes.secondArea;
            }

            // Same market jump rule as the rank and search bindings, applied to the AppInfo
            // model's fields.
            if (appInfo.market_strategy == 1 && appInfo.market_isjump == 1) {
                if (!StringUtils.isEmpty(appInfo.market_jumplink)) {
                    event.content_type = "网页链接";
                    event.link_address = appInfo.market_jumplink;
                } else {
                    event.content_type = "详情页";
                }
            } else {
                event.content_type = "详情页";
            }
            ViewTrackerUtil.getInstance().bindData(view, event, exposure, clickable, viewTrackerRxBus, mCompositeDisposable, itemPosition, true);
        }
    }

    /**
     * needTaru stays false unless virtual_DisPlay_Icon_Type is 4, or it is 5 while
     * FlagHelper.isEnabled() is false. Other apps are bound with it false. Position uses
     * blockItemIndex, while itemPosition is passed to the tracker separately.
     */
    public void bindViewTrackerData(View view, boolean exposure, boolean clickable, ViewTrackerRxBus viewTrackerRxBus,
        CompositeDisposable mCompositeDisposable, GaltenorAppInfo appInfo, int itemPosition, PageDes pageDes, int blockItemIndex) {
        if (view instanceof TrackerViewHandle) {
            // Starts false, so only the icon types that set a content type below are bound with
            // the flag raised.
            boolean needTaru = false;
            BiEventContent content = new BiEventContent();
            if (appInfo != null) {
                content.game_packagename = appInfo.getAppPackageName();
                content.game_update_time = appInfo.appUpdateTime;
                content.set__items(appInfo.datafinder_game_id);
                content.game_version = appInfo.serverVc + "";
                if (appInfo.virtual_DisPlay_Icon_Type == 4) {
                    content.content_type = "谷歌帐号活动";
                    needTaru = true;
                } else if (appInfo.virtual_DisPlay_Icon_Type == 5) {
                    if (!FlagHelper.isEnabled()) {
                        content.content_type = "详情页";//内容类型
                        needTaru = true;
                    }
                }

            }
            if (pageDes != null) {
                content.current_page = pageDes.firstPage;
                content.expose_banner_area = pageDes.secondArea;
            }
            // blockItemIndex sets the event's position, while itemPosition goes to bindData as its
            // own argument.
            content.setPositionWithSpecilOp(blockItemIndex);
            ViewTrackerUtil.getInstance().bindData(view, content, exposure, clickable, viewTrackerRxBus, mCompositeDisposable, itemPosition, needTaru);
        }
    }

    /**
     * Copies display and game fields into a new upload info and shifts the position by one, so
     * position 0 becomes 1; the other fields are copied unchanged and the package comes from
     * getAppPackageName.
     */
    public static BiAppUploadInfo exchangeAppInfoToBiAppUploadInfo(GaltenorAppInfo appInfo) {
        BiAppUploadInfo biAppUploadInfo = new BiAppUploadInfo();
        biAppUploadInfo.fromPage = appInfo.fromPage;//来路
        biAppUploadInfo.fromPageArea = appInfo.fromPageArea;//展示位
        biAppUploadInfo.fromPageAreaPosition = appInfo.fromPageAreaPosition + 1;
        biAppUploadInfo.appUpdateTime = appInfo.appUpdateTime;//游戏更新时间
        biAppUploadInfo.serverVc = appInfo.serverVc;//游戏版本
        biAppUploadInfo.game_packagename = appInfo.getAppPackageName();//游戏包名
        biAppUploadInfo.__items = appInfo.datafinder_game_id;//datafinder id
        return biAppUploadInfo;
    }
}
