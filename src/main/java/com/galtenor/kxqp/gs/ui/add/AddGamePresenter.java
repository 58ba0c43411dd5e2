/*
 * Builds the list of games on the device that can still be imported and runs keyword searches for
 * games, reporting both to an AddGameContract.View2. scanGames joins two passes in order: a cache
 * pass on an io thread that emits the stored entries, then a refresh pass on a single-thread
 * scheduler that rescans and emits only when the package order differs from the last delivered
 * list. Results reach the view on the main thread. Both passes drop packages that are not
 * installed on the device or are already among the imported apps. Searches run on a private
 * HandlerThread and are posted back to the main thread. The busy and paused flags gate the refresh
 * pass, and callers reach them through isBusy, clearBusy, stopRefresh and setPaused.
 */
package com.galtenor.kxqp.gs.ui.add;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.acc.AccNodeStore;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.SearchBean;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.provider.SearchProvider;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AddGameUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PermissionHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class AddGamePresenter implements GamePresenter {

    /**
     * Values for onLoadingState; within this class only scanGames calls it, always with
     * STATE_LOADING.
     */
    public static int STATE_LOADING = 1;
    public static int STATE_LOADED = 2;
    // Passed by the importing page while its selected games are being added.
    public static int STATE_ADDING = 3;

    private Context context;
    /**
     * Runs search work on the background thread started in the constructor; destroy quits its
     * looper and sets this to null, and after that searchGames answers at once with an empty
     * result.
     */
    private Handler workerHandler;
    private AddGameContract.View2 view;
    /**
     * The running scan; scanGames, stopRefresh and destroy dispose it first, so an older scan
     * stops delivering once a new one starts.
     */
    private Disposable scanDisposable;

    /**
     * Last non-empty list delivered to the view, which the refresh pass uses as its baseline in
     * isListChanged.
     */
    private List<AddGameBean> gameList = new ArrayList<>();
    private boolean cacheLoaded = false;
    /**
     * When set, the next refresh pass skips its scan; doFinally then clears the flag, so one pause
     * covers one refresh.
     */
    private boolean paused = false;

    //刷新扫描进行中时为true
    private volatile boolean busy = false;

    public AddGamePresenter(AddGameContract.View2 view, Context context) {
        this.context = context;
        this.view = view;
        // The thread has to be started before getLooper, which returns null for a thread that is
        // not alive.
        HandlerThread handlerThread = new HandlerThread("AddGamePresenter", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Compares by position only. For example, old [a, b] and new [b, a] differ at index 0, so the
     * result is true; the same packages in the same order give false even if names or icons
     * changed.
     */
    private boolean isListChanged(List<AddGameBean> list) {
        // A null or empty scan counts as unchanged, so the refresh pass never emits an empty list.
        if (ListUtil.isEmpty(list)) {
            return false;
        }

        if (list.size() != gameList.size()) {
            return true;
        }

        for (int i = 0; i < list.size(); i++) {
            AddGameBean newBean = list.get(i);
            AddGameBean oldBean = gameList.get(i);
            if (!TextUtils.equals(newBean.packageName, oldBean.packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initData() {
    }

    /**
     * The second half of scanGames; concat subscribes to it only after the cache pass completes.
     */
    private Flowable<List<AddGameBean>> refreshUpStream() {
        return Flowable.create(new FlowableOnSubscribe<List<AddGameBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<AddGameBean>> emitter) throws Exception {
                // A refresh that is already running, or a pause, ends this pass at once with no
                // items; doFinally still runs afterwards.
                if (busy || paused) {
                    emitter.onComplete();
                    return;
                }
                busy = true;
                // The repository rescans before the list is read, so the filter below sees fresh
                // entries.
                NativeAppRepository.getInstance(context).refresh(false);
                List<AddGameBean> list = NativeAppRepository.getInstance(context).getAddGameList2();
                List<String> installedPackageNames = getInstalledPackageNames();
                ListIterator<AddGameBean> iterator = list.listIterator();
                while (iterator.hasNext()) {
                    AddGameBean bean = iterator.next();
                    // Drops games that are no longer on the device or have already been imported;
                    // removal goes through the iterator, which the list must support.
                    if (!GSUtil.isPackageInstalled(context, bean.packageName) || installedPackageNames.contains(bean.packageName)) {
                        iterator.remove();
                    }
                }
                LogUtil2.d("AddGamePresenter", "getRefreshUpStream/subscribe: " + list);
                // App names are filled only when the list is actually sent.
                if (isListChanged(list)) {
                    fillAppNames(context, list);
                    emitter.onNext(list);
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                busy = false;
                paused = false;
            }
        }).subscribeOn(Schedulers.single());
    }

    /**
     * The first half of scanGames. It always emits exactly one list, possibly empty, unless it
     * throws.
     */
    private Flowable<List<AddGameBean>> cacheUpStream() {
        return Flowable.create(new FlowableOnSubscribe<List<AddGameBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<AddGameBean>> emitter) throws Exception {
                List<AddGameBean> list = new ArrayList<>();
                List<AddGameBean> addGameBeanList = NativeAppRepository.getInstance(context).getAddGameList2();
                // With nothing cached, the repository reloads installed packages and the list is
                // read once more.
                if (ListUtil.isEmpty(addGameBeanList)) {
                    NativeAppRepository.getInstance(context).refreshInstalledPackages();
                    addGameBeanList = NativeAppRepository.getInstance(context).getAddGameList2();
                }

                List<String> installedPackageNames = getInstalledPackageNames();

                LogUtil2.d("AddGamePresenter", "getCacheUpStream/subscribe: " + addGameBeanList);

                for (AddGameBean bean : addGameBeanList) {
                    // The icon files of excluded entries are deleted; the entries themselves are
                    // only left out of the emitted list.
                    if (!GSUtil.isPackageInstalled(context, bean.packageName) || installedPackageNames.contains(bean.packageName)) {
                        AddGameUtil.deleteFile(bean.iconPath);
                    } else {
                        list.add(bean);
                    }
                }
                // Names are filled on the full list, but the kept beans are the same objects, so
                // the emitted list gets the names too.
                fillAppNames(context, addGameBeanList);
                //只发送已安装且尚未导入的游戏
                emitter.onNext(list);
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io());
    }

    /**
     * Replaces appName with the stored apk name only when an extra record exists and its name is
     * non-empty; other beans keep their names, and a null list does nothing.
     */
    private void fillAppNames(Context context, List<AddGameBean> list)
    {
        if (list == null) {
            return;
        }

        AppRepository appRepository = AppRepository.getInstance(context);
        for (AddGameBean bean : list) {
            AppExtraBean extraBean = appRepository.getAppExtra(bean.packageName);
            if (extraBean != null && !StringUtils.isEmpty(extraBean.getApkname())) {
                bean.appName = extraBean.getApkname();
            }
        }
    }

    /**
     *  获取当前已导入应用包名称
     */
    List<String> getInstalledPackageNames() {
        // Names come from the apps already registered in AppRepository, not from the device; a
        // null or empty registry gives an empty list, so nothing is filtered out as already
        // imported.
        List<GaltenorAppInfo> registeredApps = AppRepository.getInstance(context).getAllApps();
        List<String> installedPackageNames = new ArrayList<>();
        if (!ListUtil.isEmpty(registeredApps))
        {
            for (GaltenorAppInfo appInfo : registeredApps) {
                installedPackageNames.add(appInfo.getAppPackageName());
            }
        }
        return installedPackageNames;
    }

    public void scanGames() {
        // A scan still in flight is cancelled, so only the newest scan updates gameList and the
        // view.
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }

        view.onLoadingState(STATE_LOADING);
        Log.i("AddGamePresenter", "scanGames: REQUEST_STORAGE_AND_GET_APP_INSTALL read app list " + PermissionHelper.hasInstalledAppsPermission(context));
        // Because of concat the cache result always arrives before any refresh result; both are
        // switched to the main thread before accept runs.
        scanDisposable = Flowable.concat(cacheUpStream(), refreshUpStream())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AddGameBean>>() {
                    @Override
                    public void accept(List<AddGameBean> addGameBeans) throws Exception {
                        LogUtil2.i("AddGamePresenter", "AddGamePresenter/onNext() called with: thread = 【" + Thread.currentThread() + "】, addGameBeans = 【" + addGameBeans + "】");
                        // An empty list leaves the baseline untouched but is still passed to the
                        // view.
                        if (!ListUtil.isEmpty(addGameBeans)) {
                            gameList = addGameBeans;
                        }
                        if (view != null) {
                            view.onGamesLoaded(addGameBeans);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are only logged; the view gets no further callback, and an error in
                    // the cache pass also ends the scan before the refresh pass starts.
                    @Override
                    public void accept(Throwable t) throws Exception {
                        LogUtil2.i("AddGamePresenter", "AddGamePresenter/onError() called with: thread = 【" + Thread.currentThread() + "】, t = 【" + t + "】");

                    }
                });
    }


    /**
     * True from the moment a refresh pass starts scanning until its doFinally runs, or until
     * clearBusy or stopRefresh is called.
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * Looper.quit drops searches still queued on the worker thread; the scan subscription is then
     * disposed.
     */
    public void destroy() {
        workerHandler.getLooper().quit();
        workerHandler = null;

        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }
    }

    /**
     * Lets the next refresh pass scan even while another pass may still be running.
     */
    public void clearBusy() {
        this.busy = false;
    }

    /**
     * Cancels a running scan so the list is not replaced while an import runs.
     */
    public void stopRefresh() {
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }
        busy = false;
    }

    /**
     * The import button reads "input" with nothing selected, else the count of selected games.
     */
    public String getImportButtonText(Context context, java.util.Collection<String> selectedPkgs) {
        // A null collection counts as zero; for example, three selected packages fill the count
        // slot of input_with_selected with 3.
        int size = selectedPkgs == null ? 0 : selectedPkgs.size();
        if (size <= 0) {
            return context.getString(com.mibelor.ggspace.main.R.string.input);
        }
        return String.format(context.getString(com.mibelor.ggspace.main.R.string.input_with_selected), size);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isCacheLoaded() {
        return cacheLoaded;
    }

    public void setCacheLoaded(boolean cacheLoaded) {
        this.cacheLoaded = cacheLoaded;
    }

    /**
     * The keyword is always copied into the result. searchResults stays null when the search
     * returns nothing or fails.
     */
    public void searchGames(String keyword) {
        final SearchResult result = new SearchResult();
        result.keyword = keyword;
        // Without a worker thread or a network connection, the view gets the empty result at once,
        // on the caller's thread.
        if (workerHandler != null && NetworkStateUtils.isNetworkConnected(context)) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The city id is the id of the first city in the cached city config, or
                        // null when nothing is cached.
                        String cacheOfCityList = SharedPrefsHelper.open(context, "sp_city_config").getString("sp_city_config", "");
                        List<CityBean> cityList = JsonUtil.parseCityBeans(cacheOfCityList, true);
                        String cityString = ListUtil.isEmpty(cityList) ? null : cityList.get(0).getId();
                        //根据标记判断是否用本地保存的城市节点信息进行替换
                        if (AbTestConfig.isUseLocalCityNode()) {
                            CityBean useCityBean = AccNodeStore.instance.getFirstAvailableCity();
                            if (useCityBean != null) {
                                cityString = useCityBean.getId();
                            }
                        }
                        String compareNoString = StringUtils.extractPrefix(cityString);

                        String jsonString = SearchProvider.searchWithCache(context, keyword, compareNoString, 5);
                        ArrayList<AddGameBean> searchResults = new ArrayList<>();
                        // An empty response leaves searchResults null rather than empty.
                        if (!TextUtils.isEmpty(jsonString)) {
                            List<SearchBean> beans = JsonUtil.parseGlobalSearch(jsonString, compareNoString, context);
                            List<AddGameBean> temp = new ArrayList<>();
                            for (SearchBean bean : beans) {
                                AddGameBean gameBean = new AddGameBean();
                                gameBean.packageName = bean.getPkgName();
                                // Each hit becomes an AddGameBean of view type 2 that carries its
                                // SearchBean.
                                gameBean.setViewType(2);
                                gameBean.setSearchBean(bean);
                                temp.add(gameBean);
                            }
                            result.searchResults = temp;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The view is checked on the worker thread, and the callback then runs on the
                    // main thread.
                    if (view != null) {
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                view.onSearchResult(result);
                            }
                        });
                    }
                }
            });
        } else {
            if (view != null) {
                view.onSearchResult(result);
            }
        }
    }
}
