/*
 * Pages a circle's game list from CircleAppLoader, twenty apps per page, and keeps each app's
 * download state in step with the shared AppRepository app list. All loading and merging run on a
 * private background Handler thread, which owns loadedApps, pageIndex, knownCount and the speed
 * cache. Results reach the UI through appsResult via postValue. getApps exposes appsResult through
 * a switchMap on the repository's app LiveData. While it is observed, each repository change
 * triggers a background task that merges the new download state into a copy of the loaded apps and
 * republishes it. reset clears the pages so loadApps starts again from page 0.
 */
package com.galtenor.kxqp.gs.discover.circle.list;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.community.helper.RatingScale;
import com.galtenor.kxqp.gs.discover.circle.data.CircleAppLoader;
import com.galtenor.kxqp.gs.download.DownloadManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleGameViewModel extends AndroidViewModel {
    /**
     * Zero-based page requested next by loadApps, advanced only after a non-empty page.
     */
    private int pageIndex = 0;
    /**
     * Every app loaded so far, in page order. It is read and replaced only on the handler thread.
     */
    private final List<GaltenorAppInfo> loadedApps = new ArrayList<>();
    private final Handler handler;
    private final AppRepository repository;
    /**
     * DownloadInfo per package name, kept across merges so the speed sampling in
     * updateDownloadSpeed has a previous position and time to compare with.
     */
    private final Map<String, GaltenorAppInfo.DownloadInfo> downloadInfoCache = new HashMap<>();
    private final LiveData<List<GaltenorAppInfo>> sortedApps;
    private final MutableLiveData<List<GaltenorAppInfo>> appsResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> hasMore = new MutableLiveData<>();

    public CircleGameViewModel(@NonNull Application application) {
        super(application);
        HandlerThread handlerThread = new HandlerThread("RankingViewModel", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        repository = AppRepository.getInstance(application);
        // The mapping always returns appsResult, so switchMap keeps the same source and each
        // repository emission only schedules a merge.
        sortedApps = Transformations.switchMap(repository.getAppsLiveData(), new Function<List<GaltenorAppInfo>, LiveData<List<GaltenorAppInfo>>>() {
            @Override
            public LiveData<List<GaltenorAppInfo>> apply(List<GaltenorAppInfo> input) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With nothing loaded yet there is nothing to sync, and the first loadApps
                        // merges repository state itself.
                        if (loadedApps.isEmpty()) {
                            return;
                        }
                        List<GaltenorAppInfo> cache = null;
                        try {
                            // A failed copy leaves cache null. mergeApps treats null as no change,
                            // so nothing is posted.
                            cache = AppRepository.copyParcelables(loadedApps);
                        } catch (Exception e) {
                            Log.e("RankingViewModel", "sync db: " + e.getMessage());
                        }
                        // The merge works on the copy, and loadedApps is replaced by it only when
                        // something changed.
                        if (mergeApps(cache, input)) {
                            loadedApps.clear();
                            loadedApps.addAll(cache);
                            appsResult.postValue(cache);
                        }
                    }
                });
                return appsResult;
            }
        });
    }

    public LiveData<List<AppBuyBean>> getBuyBeans() {
        return repository.getBuyBeansLiveData();
    }

    public LiveData<List<GaltenorAppInfo>> getApps() {
        return sortedApps;
    }

    public LiveData<Boolean> getHasMore() {
        return hasMore;
    }

    /**
     * Size of the repository list at the last merge. A different size on the next merge counts as
     * a change even when no app matched.
     */
    private int knownCount = 0;

    public void loadApps(int circleId, int tagId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Fetches page pageIndex with 20 apps for the given circle and tag.
                List<GaltenorAppInfo> apps = CircleAppLoader.loadApps(getApplication(), circleId, tagId,pageIndex,20);
                // A failed load posts null only when nothing has loaded yet. Otherwise the shown
                // list stays and pageIndex is unchanged, so the same page is requested on the next
                // call.
                if(apps == null){
                    if (loadedApps.isEmpty()) {
                        appsResult.postValue(null);
                    }
                    return;
                }
                // An empty page ends paging: hasMore becomes false and, when nothing was loaded,
                // an empty list is posted.
                if(apps.isEmpty()){
                    if(loadedApps.isEmpty()){
                        appsResult.postValue(new ArrayList<>(loadedApps));
                    }
                    hasMore.postValue(false);
                    return;
                }
                pageIndex += 1;
                // Resets the new page's download fields and copies in state from the repository's
                // apps before they are added. The returned flag is not needed here, though
                // knownCount is still updated.
                mergeApps(apps, repository.getAllApps());
                loadedApps.addAll(apps);
                // Posts a fresh ArrayList, so later appends to loadedApps do not change a list
                // already delivered.
                appsResult.postValue(new ArrayList<>(loadedApps));
            }
        });
    }

    /**
     * Fills download state into needSyncApps from the second list, which shadows the field and is
     * the repository's app list. Every app in needSyncApps is first reset and given its derived
     * fields. Then each repository app whose package name is indexed and whose getTogp() is 0 has
     * its state copied onto the matching app. Returns true when any app was copied or when the
     * repository list size differs from knownCount. Example: knownCount 0, a repository of 5 apps
     * and no matches returns true and sets knownCount to 5, and the same call again returns false.
     */
    private boolean mergeApps(List<GaltenorAppInfo> needSyncApps, List<GaltenorAppInfo> loadedApps) {
        if (needSyncApps == null || needSyncApps.isEmpty()) {
            return false;
        }
        boolean changed = knownCount != loadedApps.size();
        if(changed){
            knownCount = loadedApps.size();
        }
        Map<String, Integer> indexMap = new HashMap<>();
        final int sourceSize = needSyncApps.size();
        for (int position = 0; position < sourceSize; position++) {
            GaltenorAppInfo source = needSyncApps.get(position);
            // With duplicate package names the last position wins, so only that entry receives
            // repository state.
            indexMap.put(source.getAppPackageName(), position);
            resetDownloadState(source);
            updateAppInfo(source);
        }
        for (GaltenorAppInfo localApp : loadedApps) {
            Integer position = indexMap.get(localApp.getAppPackageName());
            if (position != null && localApp.getTogp() == 0) {
                GaltenorAppInfo target = needSyncApps.get(position);
                copyDownloadState(localApp, target);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * 更新个别信息
     */
    private static void updateAppInfo(GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        // A price of zero or less marks the app free.
        appInfo.free = appInfo.price <= 0;
        float starScore = RatingScale.toRating(appInfo.opScore);
        // Going through String.valueOf keeps the float's shortest decimal form, so 4.7f becomes
        // the double 4.7 instead of 4.699999809265137.
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(starScore));
        appInfo.setStar(bigDecimal.doubleValue());
        // The flag is 1 when DownloadManager reports buttonStatus as not downloadable, otherwise
        // 0.
        boolean showDown = !DownloadManager.getInstance().isDownloadable(appInfo.buttonStatus);
        appInfo.downloadButtonVisible = showDown ? 1 : 0;
    }

    private static void resetDownloadState(GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        // Clears the local download fields so an app with no repository match carries no leftover
        // progress. Matched apps are refilled by copyDownloadState.
        appInfo.gameType = "";
        appInfo.downloadProress = 0;
        appInfo.downloadStatus = 0;
        appInfo.currnetPos = 0;
        appInfo.mainObb = "";
        appInfo.mainObbVer = 0;
        appInfo.patchObb = "";
        appInfo.patchObbVer = 0;
        appInfo.lastDownloadTime = 0;
        appInfo.lastPauseTime = 0;
    }

    private void copyDownloadState(GaltenorAppInfo source, GaltenorAppInfo target) {
        target.downloadSubStatus = source.downloadSubStatus;
        target.gameType = source.gameType;
        target.downloadProress = source.downloadProress;
        target.downloadStatus = source.downloadStatus;
        target.currnetPos = source.currnetPos;
        target.size = source.size;
        target.mainObb = source.mainObb;
        target.mainObbVer = source.mainObbVer;
        target.patchObb = source.patchObb;
        target.patchObbVer = source.patchObbVer;
        target.lastDownloadTime = source.lastDownloadTime;
        target.lastPauseTime = source.lastPauseTime;
        target.path = source.path;
        // A DownloadInfo is attached and the speed updated only when downloadStatus is 2. The
        // cached instance for the package is reused, so successive merges measure against the
        // previous sample.
        if (source.downloadStatus == 2) {
            GaltenorAppInfo.DownloadInfo downloadInfo = downloadInfoCache.get(source.getAppPackageName());
            if (downloadInfo == null) {
                target.downLoadInfo = new GaltenorAppInfo.DownloadInfo();
                downloadInfoCache.put(source.getAppPackageName(), target.downLoadInfo);
            } else {
                target.downLoadInfo = downloadInfo;
            }
            updateDownloadSpeed(target.currnetPos, target.downLoadInfo);
        }
    }

    private void updateDownloadSpeed(long position, GaltenorAppInfo.DownloadInfo downloadInfo) {
        long curTime = System.currentTimeMillis();
        long duration = curTime - downloadInfo.lastTime;
        // Samples at most once per second. Earlier calls leave speed as it was.
        if (duration < 1000) {
            return;
        }
        // A position that went backwards starts a new baseline.
        if (downloadInfo.lastPosition > position) {
            downloadInfo.lastPosition = 0;
        }
        // With no baseline, this call only records one, so speed is first computed on a later
        // call.
        if (downloadInfo.lastPosition == 0) {
            downloadInfo.lastTime = curTime;
            downloadInfo.lastPosition = position;
            return;
        }
        // Progress units per second. With 3,000,000 now, 1,000,000 before and 2000 ms elapsed,
        // (3,000,000 − 1,000,000) × 1000 / 2000 gives 1,000,000.
        long speed = (position - downloadInfo.lastPosition) * 1000 / duration;
        downloadInfo.speed = speed;
        downloadInfo.lastTime = curTime;
        downloadInfo.lastPosition = position;
        Log.d("RankingViewModel", String.format("CircleGameViewModel/calculateDownloadSpeed:thread(%s) speed(%s)", Thread.currentThread().getName(), speed));
    }

    public void reset(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler thread after any queued loads. knownCount, hasMore, the
                // speed cache and the last posted list are kept.
                loadedApps.clear();
                pageIndex = 0;
            }
        });
    }

    @Override
    protected void onCleared() {
        // quit discards tasks still queued, so pending loads and merges are dropped and nothing
        // more is posted.
        handler.getLooper().quit();
        super.onCleared();
    }
}
