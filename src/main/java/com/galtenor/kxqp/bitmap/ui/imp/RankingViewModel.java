package com.galtenor.kxqp.bitmap.ui.imp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import android.content.Context;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every instance starts its own background-priority HandlerThread in the constructor.
 * workerHandler posts work to that thread.
 */
public class RankingViewModel extends ViewModel {
    /**
     * 页码从0开始
     */
    private int pageIndex = 0;
    private MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    private List<GaltenorAppInfo> appList = new ArrayList<>();
    private Map<String, GaltenorAppInfo.DownloadInfo> appInfoMap = new HashMap<>();
    private int loadedCount = 0;
    private RankingLiveData liveData = new RankingLiveData();
    private Handler workerHandler;

    class RankingLiveData extends MutableLiveData<List<GaltenorAppInfo>> {
        @Override
        protected void onActive() {
            super.onActive();
            Log.d("RankingViewModel", String.format("RankingLiveData/onActive:thread(%s)", Thread.currentThread().getName()));
        }

        @Override
        protected void onInactive() {
            super.onInactive();
        }
    }

    public RankingViewModel() {
        Log.d("RankingViewModel", String.format("RankingViewModel/RankingViewModel:thread(%s)", Thread.currentThread().getName()));
        // The thread must be started before getLooper() returns its looper for the Handler.
        HandlerThread thread = new HandlerThread("RankingViewModel", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        workerHandler = new Handler(thread.getLooper());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        workerHandler.getLooper().quit();
    }

    /**
     * Apps asked for per page of the ranking list.
     */
    private static final int PAGE_SIZE = 20;
    private RankingRepository dataSource;
    private AppRepository appRepository;
    private LiveData<List<GaltenorAppInfo>> appListLiveData;

    /**
     * Every change of the local apps (download state, install) is merged into a copy of the
     * loaded list on the worker thread, and the copy is posted.
     */
    public void init(RankingRepository dataSource, AppRepository appRepository, Context context) {
        this.dataSource = dataSource;
        this.appRepository = appRepository;
        appListLiveData = Transformations.switchMap(appRepository.observeApps(),
                new Function<List<GaltenorAppInfo>, LiveData<List<GaltenorAppInfo>>>() {
                    @Override
                    public LiveData<List<GaltenorAppInfo>> apply(final List<GaltenorAppInfo> localApps) {
                        workerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loadedCount > 0) {
                                    publish(localApps);
                                }
                            }
                        });
                        return liveData;
                    }
                });
    }

    /**
     * false once a page came back shorter than PAGE_SIZE (or empty): there is nothing more to
     * load.
     */
    public LiveData<Boolean> getLoadState() {
        return loadingState;
    }

    /**
     * The purchases of apps kept on this device.
     */
    public LiveData<List<AppBuyBean>> getBuyState() {
        return appRepository.getAppBuyList();
    }

    public LiveData<List<GaltenorAppInfo>> getAppList() {
        return appListLiveData;
    }

    /**
     * The loaded list itself (not the copy that was posted), in list order.
     */
    public List<GaltenorAppInfo> getCachedAppList() {
        return appList;
    }

    /**
     * Starts the list again from its first page. Runs on the worker thread, so a load asked for
     * afterwards sees the cleared list.
     */
    public void reset() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                pageIndex = 0;
                loadedCount = 0;
                appList = new ArrayList<>();
            }
        });
    }

    /**
     * Loads the next page of the category's ranking (offset = apps loaded so far) and posts the
     * whole list merged with the local apps' state. An empty first page posts an empty list.
     */
    public void loadRankingList(final String categoryId, final boolean showInLaunchPage, final String from) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                ResponseData<List<GaltenorAppInfo>> response = dataSource.getRankingList(loadedCount, PAGE_SIZE, categoryId, showInLaunchPage, from);
                List<GaltenorAppInfo> page = response != null ? response.data : null;
                if (page == null || page.size() < PAGE_SIZE) {
                    loadingState.postValue(false);
                }
                if (page == null || page.size() == 0) {
                    if (loadedCount == 0) {
                        liveData.postValue(new ArrayList<GaltenorAppInfo>());
                    }
                    return;
                }
                pageIndex++;
                loadedCount += page.size();
                appList.addAll(page);
                publish(appRepository.getAllApps());
            }
        });
    }

    /**
     * Copies the loaded list, gives each copy the download and install state of the local app with
     * the same package, and posts it.
     */
    private void publish(List<GaltenorAppInfo> localApps) {
        List<GaltenorAppInfo> copy;
        try {
            copy = AppRepository.copyParcelables(appList);
        } catch (Exception e) {
            Log.e("RankingViewModel", "RankingViewModel/publish:" + e.toString());
            return;
        }
        Map<String, GaltenorAppInfo> localMap = new HashMap<>();
        if (localApps != null) {
            for (GaltenorAppInfo local : localApps) {
                if (local.getAppPackageName() != null) {
                    localMap.put(local.getAppPackageName(), local);
                }
            }
        }
        for (GaltenorAppInfo item : copy) {
            GaltenorAppInfo local = localMap.get(item.getAppPackageName());
            if (local == null || local.getTogp() != 0) {
                continue;
            }
            item.gameType = local.gameType;
            item.downloadProress = local.downloadProress;
            item.downloadStatus = local.downloadStatus;
            item.currnetPos = local.currnetPos;
            item.mainObb = local.mainObb;
            item.mainObbVer = local.mainObbVer;
            item.patchObb = local.patchObb;
            item.patchObbVer = local.patchObbVer;
            item.path = local.path;
            if (local.downloadStatus == 2) {
                GaltenorAppInfo.DownloadInfo info = appInfoMap.get(local.getAppPackageName());
                if (info == null) {
                    info = new GaltenorAppInfo.DownloadInfo();
                    appInfoMap.put(local.getAppPackageName(), info);
                }
                item.downLoadInfo = info;
            }
        }
        liveData.postValue(copy);
    }

}
