/*
 * Loads the pages of a game compilation on a private background HandlerThread and publishes them
 * through LiveData. Download state from the global app repository is merged in. loadAppList
 * appends each page of up to 20 apps to an accumulated list, posts the header on the first page
 * and hasMore on each page, then merges a parcel copy of the list with all repository apps and
 * posts it. setRepository must run before getAppsData or loadAppList: it switch-maps the
 * repository's app stream so each change repeats the merge, posting only when a state was copied
 * or the global count changed.
 */
package com.galtenor.kxqp.gs.newappstore.viewmodel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.gs.newappstore.Bean.GameCompilationResult;
import com.galtenor.kxqp.gs.newappstore.Bean.GameCompilationTop;
import com.galtenor.kxqp.gs.newappstore.repository.GameCompilationRepository;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏合集ViewModel
 */

public class GameCompilationViewModel extends ViewModel {

    /**
     * Source of compilation pages; set in setRepository and used by loadAppList.
     */
    private GameCompilationRepository dataSource;
    private AppRepository appRepository;
    private Context context;
    /**
     * Runs the load and merge runnables one at a time, in posting order, on the background thread.
     */
    private Handler handler;
    /**
     * Index of the next page to request. It is 0 until a page returns apps, and only page 0 posts
     * the header.
     */
    private int page = 0;
    private MutableLiveData<Boolean> hasMore = new MutableLiveData<>();
    //应用数据集
    private List<GaltenorAppInfo> apps = new ArrayList<>();
    //数据的观察者
    private LiveData appsLiveData;

    /**
     * The LiveData that merges post to. The switchMap in setRepository always returns this same
     * instance, so observers of appsLiveData see every post.
     */
    private GameCompilationLiveData appsData;

    /**
     * Holds one DownloadInfo per package across merges. Each merge works on fresh copies, and the
     * speed calculation needs the previous sample.
     */
    private Map<String, GaltenorAppInfo.DownloadInfo> downloadInfos = new HashMap<>();
    /**
     * Size of the global list at the last merge. A change forces a post even when no app matched.
     */
    private int lastCount = 0;

    /**
     * Header data, posted only from the first page.
     */
    private MutableLiveData<GameCompilationTop> top = new MutableLiveData<>();

    public GameCompilationViewModel() {
        appsData = new GameCompilationLiveData();
        LogUtil2.d("GameCompilationViewModel",
                String.format("GameCompilationViewModel/RankingViewModel:thread(%s)",
                        Thread.currentThread().getName()));

        HandlerThread handlerThread = new HandlerThread("GameCompilationViewModel", 10);
        // The thread is started before its looper is taken for the handler.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * 设置数据源
     *
     * @param dataSource        合集数据源
     */
    public void setRepository(GameCompilationRepository dataSource, final AppRepository appRepository, Context context) {
        this.context = context;
        this.dataSource = dataSource;
        this.appRepository = appRepository;

        //将AppInfo 和下载进度结合在一起，Transformations 返回的是appsData
        //从而实现AppInfo的下载状态变化
        appsLiveData = Transformations.switchMap(appRepository.observeApps(), new Function<List<GaltenorAppInfo>, LiveData<List<GaltenorAppInfo>>>() {
            @Override
            public LiveData<List<GaltenorAppInfo>> apply(final List<GaltenorAppInfo> apps) {
                // The merge is posted to the background thread, so switchMap gets appsData back at
                // once. The merged result arrives later through postValue.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<GaltenorAppInfo> copyCompilationApps = null;
                        try {
                            // Merges work on a copy, so the accumulated list never has its state
                            // reset or overwritten. If copying throws, the copy stays null and the
                            // merge posts nothing.
                            copyCompilationApps = AppRepository.copyParcelables(GameCompilationViewModel.this.apps);
                        } catch (Exception e) {
                            e.printStackTrace();

                            LogUtil2.e("GameCompilationViewModel", "GameCompilationViewModel/setRepository apply:"+e.toString());
                        }
                        // forceRefresh is false: a repository change posts only if something
                        // matched or the global count moved.
                        mergeAppInfo(apps, copyCompilationApps, false);
                    }
                });
                return appsData;
            }

        });
    }

    /**
     * 合并
     * @param globalApps 全局的数据
     * @param apps 需要更新的
     */
    private List<GaltenorAppInfo> mergeAppInfo(List<GaltenorAppInfo> globalApps, List<GaltenorAppInfo> apps, boolean forceRefresh){
        // Returns null and posts nothing for a null or empty list. Otherwise it mutates that list
        // in place and returns it.
        if (apps == null || apps.size() == 0) {
            //数据集无数据，忽略更新
            return null;
        }
        boolean needChange = false;

        //全局数据集有变化时主动刷新
        if (lastCount != globalApps.size()) {
            needChange = true;
            lastCount = globalApps.size();
        }
        //记录应用在当前数据集的位置
        Map<String, Integer> indexMap = new HashMap<>();
        // Keyed by package name. If a package appears twice, the later index wins, and only that
        // entry receives state.
        for (int i = 0; i < apps.size(); i++) {

            GaltenorAppInfo appInfo = apps.get(i);
            indexMap.put(appInfo.getAppPackageName(), Integer.valueOf(i));
        }

        //重置下载状态
        for (GaltenorAppInfo appInfo : apps) {
            // Every app is reset first, so an app missing from the global list, or one that is
            // skipped, shows no download state.
            resetDownloadState(appInfo);
        }

        //根据全局数据集更新应用的状态
        for (GaltenorAppInfo appInfo : globalApps) {
            String pkgName = appInfo.getAppPackageName();

            // This stamps each third link with its package, and with 1 or 0 for whether
            // market_strategy is 1. It mutates the objects of the global list itself.
            if (appInfo.thirdLink != null) {
                for (ThirdLink thirdLink : appInfo.thirdLink) {
                    thirdLink.pkgName = pkgName;
                    //缓存应用的来源
                    thirdLink.sourceFromMarket = appInfo.market_strategy==1?1:0;
                }
            }

            //找到当前数据集中的应用并更新状态
            Integer index = indexMap.get(pkgName);
            // Only global entries whose getTogp() is 0 copy their state. Any match sets needChange
            // even if the values are identical.
            if (index != null && appInfo.getTogp() == 0) {
                copyDownloadState(apps.get(index.intValue()), appInfo);//将全局应用的下载状态复制到当前数据集的应用
                //状态有变化，主动刷新
                needChange = true;
            }
        }

        // Example: with forceRefresh false, no matching package and an unchanged global count,
        // nothing is posted.
        if (forceRefresh || needChange) {
            appsData.postValue(apps);
        }
        return apps;
    }

    /**
     * 重置app的下载状态
     */
    private void resetDownloadState(GaltenorAppInfo appInfo) {
        // size and path are left as they are here, though copyDownloadState overwrites them.
        appInfo.gameType = "";
        appInfo.downloadProress = 0;
        appInfo.downloadStatus = 0;
        appInfo.currnetPos = 0L;
        appInfo.mainObb = "";
        appInfo.mainObbVer = 0;
        appInfo.patchObb = "";
        appInfo.patchObbVer = 0;
    }

    /**
     * The second argument is the source: its fields are copied into appInfo, which is the
     * compilation's copy.
     */
    private void copyDownloadState(GaltenorAppInfo appInfo, GaltenorAppInfo dst) {
        appInfo.gameType = dst.gameType;
        appInfo.downloadProress = dst.downloadProress;
        appInfo.downloadStatus = dst.downloadStatus;
        appInfo.currnetPos = dst.currnetPos;
        appInfo.size = dst.size;
        appInfo.mainObb = dst.mainObb;
        appInfo.mainObbVer = dst.mainObbVer;
        appInfo.patchObb = dst.patchObb;
        appInfo.patchObbVer = dst.patchObbVer;
        appInfo.path = dst.path;
        // Only for downloadStatus 2 is a DownloadInfo attached and a speed computed. The same
        // object is reused per package so that the previous sample survives across merges.
        if (appInfo.downloadStatus == 2) {
            GaltenorAppInfo.DownloadInfo downLoadInfo = downloadInfos.get(dst.getAppPackageName());
            if (downLoadInfo == null) {
                appInfo.downLoadInfo = new GaltenorAppInfo.DownloadInfo();
                downloadInfos.put(dst.getAppPackageName(), appInfo.downLoadInfo);
            } else {
                appInfo.downLoadInfo = downLoadInfo;
            }
            calculateDownloadSpeed(appInfo.currnetPos,appInfo.downLoadInfo);
        }

    }

    /**
     * 计算下载速度
     */
    private void calculateDownloadSpeed(long currentPosition,GaltenorAppInfo.DownloadInfo downLoadInfo){
        // Speed updates at most once per 1000 ms since lastTime. Example: with lastPosition
        // 500000, currentPosition 1500000 and an interval of 2000 ms, speed = 1000000 * 1000 /
        // 2000 = 500000 units per second.
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - downLoadInfo.lastTime;
        if (interval >= 1000) {
            // A position that went backwards clears the baseline, so this sample only records a
            // new starting point.
            if (downLoadInfo.lastPosition > currentPosition) {
                downLoadInfo.lastPosition = 0;
            }
            // A baseline of 0 yields no speed; the current sample just becomes the baseline.
            if (downLoadInfo.lastPosition != 0) {
                downLoadInfo.speed = (currentPosition - downLoadInfo.lastPosition) * 1000 / interval;
                LogUtil2.d("GameCompilationViewModel", String.format("GameCompilationViewModel/calculateDownloadSpeed:thread(%s) speed(%s)", Thread.currentThread().getName(), downLoadInfo.speed));
            }

            // Both values are updated together so the next interval is measured from this sample.
            downLoadInfo.lastTime = currentTime;
            downLoadInfo.lastPosition = currentPosition;
        }
    }

    /**
     * 获取共享的数据观察者
     * @return 数据的观察者
     */
    public LiveData getAppsData() {
        // Stays null until setRepository has run.
        return appsLiveData;
    }

    /**
     * 主动获取应用列表信息
     */
    public void loadAppList(final int extra) {
        LogUtil2.d("GameCompilationViewModel",
                String.format("GameCompilationViewModel/getAppList:thread(%s)",
                        Thread.currentThread().getName()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Requests the current page with size 20, the same 20 the hasMore check uses
                // below.
                ResponseData<GameCompilationResult> responseData = dataSource.requestCompilationDetail(page, 20, extra);
                LogUtil2.e("GameCompilationViewModel", "GameCompilationViewModel/getAppList responseData:"+responseData+"page:"+page);
                // When no apps come back, only the very first page with nothing accumulated posts
                // null, so observers can show an empty state. Later pages leave the existing data,
                // hasMore and page unchanged.
                if (responseData.data.apps == null) {
                    LogUtil2.e("GameCompilationViewModel", "GameCompilationViewModel/getAppList is null");
                    if ((apps == null || apps.size()==0) && page == 0) {
                        apps = new ArrayList<>();
                        appsData.postValue(null);
                    }
                } else {
                    LogUtil2.e("GameCompilationViewModel", "GameCompilationViewModel/getAppList run no null");
                    if (page == 0){
                        GameCompilationTop gameCompilationTop = new GameCompilationTop();
                        gameCompilationTop.introduce = responseData.data.introduce;
                        gameCompilationTop.titlepimg = responseData.data.titlepimg;
                        gameCompilationTop.name = responseData.data.name;
                        top.postValue(gameCompilationTop);
                    }

                    // page advances only after a page that returned apps, so a failed page is
                    // requested again next time.
                    page++;
                    // A page shorter than 20 is taken as the last. Example: 20 items posts true
                    // and 19 posts false.
                    if (responseData.data.apps.size()<20){
                        hasMore.postValue(false);
                    } else {
                        hasMore.postValue(true);
                    }

                    if (apps == null) {
                        apps = new ArrayList<>();
                    }

                    // Pages accumulate, so each post carries every app loaded so far.
                    apps.addAll(responseData.data.apps);

                    List<GaltenorAppInfo> copyCompilationApps = null;
                    try {
                        copyCompilationApps = AppRepository.copyParcelables(apps);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil2.e("GameCompilationViewModel",
                                "RankingViewModel/getAppList run:"+e.toString());
                    }

                    List<GaltenorAppInfo> globalApps = appRepository.getAllApps();
                    // forceRefresh is true, so the copy is posted whenever it is non-empty.
                    mergeAppInfo(globalApps, copyCompilationApps, true);
                }
            }
        });
    }

    public LiveData<Boolean> getHasMore() {
        return hasMore;
    }

    public void reset(){
        // Nothing is posted here. The next loadAppList starts again from page 0 and posts the
        // header again.
        if (apps!=null){
            apps.clear();
        }
        page=0;
    }

    /**
     * @return 返回应用内购买信息
     */
    public LiveData<List<AppBuyBean>> getAppBuyList() {
        // Passes the repository's purchase stream through unchanged.
        return appRepository.observeAppBuys();
    }

    public MutableLiveData<GameCompilationTop> getTop(){
        return top;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // quitSafely lets messages that are already due finish and then ends the thread. Anything
        // posted afterwards does not run.
        handler.getLooper().quitSafely();
    }

    /**
     * Adds a log on activation; otherwise it behaves as a plain MutableLiveData.
     */
    class GameCompilationLiveData extends MutableLiveData<List<GaltenorAppInfo>> {
        @Override
        protected void onActive() {
            super.onActive();
            LogUtil2.d("GameCompilationViewModel",
                    String.format("GameCompilationLiveData/onActive:thread(%s)",
                            Thread.currentThread().getName()));
        }

        @Override
        protected void onInactive() {
            super.onInactive();
        }
    }

}
