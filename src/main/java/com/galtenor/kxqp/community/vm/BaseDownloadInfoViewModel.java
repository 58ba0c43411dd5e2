/*
 * Keeps the download state shown for apps inside a list of comments in step with the repository's
 * app list. The constructor starts a background HandlerThread and wraps repository.observeApps()
 * in a switchMap. On each app-list emission, a task copies the current comments, resets and
 * refreshes each comment's app, and copies download fields from matching repository apps through
 * syncDownloadState. It posts the copy back to commentsLiveData only when something changed.
 * Per-package speed data lives in downloadInfoCache across emissions, and onCleared quits the
 * worker looper.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.galtenor.kxqp.community.helper.RatingScale;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDownloadInfoViewModel extends AndroidViewModel {

    /**
     * Serial worker for the sync tasks posted by the switchMap; because those tasks run one at a
     * time, they never update lastAppCount or downloadInfoCache concurrently with each other.
     */
    protected final Handler workHandler;
    protected final AppRepository repository;
    /**
     * Comment list that the sync task reads and republishes; observers reach it through
     * getComments, which returns commentsSource.
     */
    protected final MutableLiveData<List<AppComment>> commentsLiveData = new MutableLiveData<>();
    /**
     * Size of appList on the previous sync; a different size makes syncDownloadState report a
     * change even when no comment app matches.
     */
    private int lastAppCount = 0;
    /**
     * 按包名缓存下载中应用的测速信息
     */
    private final Map<String, GaltenorAppInfo.DownloadInfo> downloadInfoCache = new HashMap<>();

    /**
     * Result of the switchMap; while observed, every app-list emission schedules a sync and
     * resolves to commentsLiveData itself.
     */
    private final LiveData<List<AppComment>> commentsSource;

    public BaseDownloadInfoViewModel(Application application) {
        super(application);
        HandlerThread workThread = new HandlerThread("BaseCommentViewModel", Process.THREAD_PRIORITY_BACKGROUND);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());

        repository = AppRepository.getInstance(application);
        // 监听应用列表的变化，同步评论中应用的下载状态
        commentsSource = Transformations.switchMap(repository.observeApps(), new Function<List<GaltenorAppInfo>, LiveData<List<AppComment>>>() {
            @Override
            public LiveData<List<AppComment>> apply(List<GaltenorAppInfo> appList) {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the worker thread, so it sees only a value already delivered to
                        // the main thread; empty or unset comments leave nothing to sync.
                        List<AppComment> comments = commentsLiveData.getValue();
                        if (comments == null || comments.isEmpty()) {
                            return;
                        }
                        List<AppComment> temp = null;
                        try {
                            // 实际修改的是temp，拷贝一个新对象，避免影响原数据
                            temp = AppRepository.copyParcelables(comments);
                        } catch (Exception e) {
                            Log.e("BaseCommentViewModel", "sync db: " + e.getMessage());
                        }
                        // If the copy threw, temp is null and syncDownloadState returns false, so
                        // nothing is posted and the previous comments stay.
                        if (syncDownloadState(temp, appList)) {
                            commentsLiveData.postValue(temp);
                        }
                    }
                });
                // Returning the same LiveData every time keeps the observer attached to
                // commentsLiveData; the real update arrives later through postValue from the
                // worker task.
                return commentsLiveData;
            }
        });
    }

    public LiveData<List<AppComment>> getComments() {
        return commentsSource;
    }

    /**
     * 同步评论中应用的下载状态，通过{@link GaltenorAppInfo#getAppPackageName()} 关联，返回是否有变化
     */
    protected boolean syncDownloadState(List<AppComment> comments, List<GaltenorAppInfo> appList) {
        if (comments == null || comments.isEmpty()) {
            return false;
        }

        // For example, lastAppCount 3 with an appList of 4 gives true and stores 4 for the next
        // sync.
        boolean sizeChanged = lastAppCount != appList.size();
        if (sizeChanged) {
            lastAppCount = appList.size();
        }
        // Maps package name to comment index; when two comments share a package, the later index
        // wins, so only that comment receives copied state.
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0, size = comments.size(); i < size; i++) {
            GaltenorAppInfo commentApp = comments.get(i).appInfo;
            map.put(commentApp.getAppPackageName(), i);
            // Every comment app is cleared and recomputed first, so a comment whose package no
            // longer appears in appList ends with zeroed download fields.
            resetDownloadState(commentApp);
            refreshAppState(commentApp);
        }
        for (GaltenorAppInfo app : appList) {
            Integer idx = map.get(app.getAppPackageName());
            if (idx != null) {
                // State is copied only from apps whose getTogp() is 0, and any such match marks
                // the result changed, so every sync with a match reposts the list.
                if (app.getTogp() == 0) {
                    copyDownloadState(comments.get(idx).appInfo, app);
                    sizeChanged = true;
                }
            }
        }
        return sizeChanged;
    }

    /**
     * Recomputes display fields from raw ones. An app is free when its price is zero or below. The
     * star value comes from opScore via RatingScale and passes through the float's decimal string
     * into BigDecimal, so 4.3f becomes 4.3 rather than 4.300000190734863. downloadButtonVisible is
     * 1 when DownButtonHandler does not report buttonStatus as non-empty, else 0.
     */
    public static void refreshAppState(GaltenorAppInfo app) {
        if (app == null) {
            return;
        }
        app.free = app.price <= 0;
        float newStar = RatingScale.toRating(app.opScore);
        double star = new BigDecimal(String.valueOf(newStar)).doubleValue();
        app.setStar(star);
        app.downloadButtonVisible = !DownButtonHandler.getInstance().isNotEmpty(app.buttonStatus) ? 1 : 0;
    }

    /**
     * Zeroes or blanks the download fields; downloadSubStatus, size, path, game_tag and
     * downLoadInfo are left as they are until copyDownloadState overwrites them.
     */
    public static void resetDownloadState(GaltenorAppInfo app) {
        if (app == null) {
            return;
        }
        app.gameType = "";
        app.downloadProress = 0;
        app.downloadStatus = 0;
        app.currnetPos = 0;

        app.mainObb = "";
        app.mainObbVer = 0;
        app.patchObb = "";
        app.patchObbVer = 0;
        app.lastDownloadTime = 0;
        app.lastPauseTime = 0;
    }

    /**
     * Copies download fields from the repository app dbApp onto the comment's app. For status 2 it
     * attaches the cached DownloadInfo for that package, creating and caching one the first time,
     * so speed history survives the fresh copies made on each sync.
     */
    private void copyDownloadState(GaltenorAppInfo app, GaltenorAppInfo dbApp) {
        app.downloadSubStatus = dbApp.downloadSubStatus;
        app.gameType = dbApp.gameType;
        app.downloadProress = dbApp.downloadProress;
        app.downloadStatus = dbApp.downloadStatus;
        app.currnetPos = dbApp.currnetPos;
        app.size = dbApp.size;

        app.mainObb = dbApp.mainObb;
        app.mainObbVer = dbApp.mainObbVer;
        app.patchObb = dbApp.patchObb;
        app.patchObbVer = dbApp.patchObbVer;
        app.lastDownloadTime = dbApp.lastDownloadTime;
        app.lastPauseTime = dbApp.lastPauseTime;

        app.game_tag = dbApp.game_tag;
        app.path = dbApp.path;
        if (dbApp.downloadStatus == 2) {
            GaltenorAppInfo.DownloadInfo info = downloadInfoCache.get(dbApp.getAppPackageName());
            if (info == null) {
                app.downLoadInfo = new GaltenorAppInfo.DownloadInfo();
                downloadInfoCache.put(dbApp.getAppPackageName(), app.downLoadInfo);
            } else {
                app.downLoadInfo = info;
            }
            // The byte count used for speed is currnetPos, just copied from dbApp.
            calculateDownloadSpeed(app.currnetPos, app.downLoadInfo);
        }
    }

    /**
     * 计算每秒下载速度
     * speed = (downloadedBytes - lastDownloadedBytes) * 1000 / (currentTime - lastDownloadedTime)
     *
     * @param downloadedBytes 当前时刻的已下载字节数
     * @param downloadInfo    保存上一时刻的状态，包含时间和已下载字节数
     */
    public static void calculateDownloadSpeed(long downloadedBytes, GaltenorAppInfo.DownloadInfo downloadInfo) {
        // Samples arriving under 1000 ms after the stored one are ignored outright, leaving
        // lastTime and lastBytes unchanged so the next sample measures over the full interval.
        long currentTimeMillis = System.currentTimeMillis();
        long diffTime = currentTimeMillis - downloadInfo.lastTime;
        if (diffTime < 1000) {
            return;
        }

        if (downloadInfo.lastBytes > downloadedBytes) {
            // 已下载字节数回退时置为0，跳过本次下载速度的计算
            downloadInfo.lastBytes = 0;
        }
        // A lastBytes of 0, on the first sample or after a rollback, only records a baseline;
        // speed keeps its previous value until the next sample.
        if (downloadInfo.lastBytes != 0) {
            // For example, lastBytes 1,000,000 and downloadedBytes 3,000,000 with diffTime 2000 ms
            // give 2,000,000 × 1000 / 2000 = 1,000,000 bytes per second.
            downloadInfo.speed = (downloadedBytes - downloadInfo.lastBytes) * 1000 / diffTime;
            Log.d("BaseCommentViewModel", String.format("CircleGameViewModel/calculateDownloadSpeed:thread(%s) speed(%s)",
                    Thread.currentThread().getName(), downloadInfo.speed));
        }
        downloadInfo.lastTime = currentTimeMillis;
        downloadInfo.lastBytes = downloadedBytes;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Quitting the looper ends the worker thread and drops any sync tasks still queued.
        workHandler.getLooper().quit();
    }
}
