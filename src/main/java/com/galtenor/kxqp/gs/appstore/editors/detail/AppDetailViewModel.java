/*
 * Loads an editor-curated app collection on a background thread, resolves each entry against
 * installed apps, and publishes it through detailData. collectionLiveData re-merges download state
 * into that collection whenever the repository's app list changes. init must run before
 * loadAppList or getCollectionLiveData, since it stores editor, repository and resolver and builds
 * the switchMap. The load and the merge both run on ThreadPool.io and take this view model's lock,
 * so a merge works on the detail stored by the last finished load, and the two paths post to
 * detailData one at a time.
 */
package com.galtenor.kxqp.gs.appstore.editors.detail;

import android.util.Log;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.bitmap.ui.imp.AppInfoResolver;
import com.galtenor.kxqp.gs.appstore.editors.AppListEditor;
import com.galtenor.kxqp.gs.appstore.model.AppCollectionDetail;
import com.galtenor.kxqp.gs.appstore.model.AppDetailItem;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDetailViewModel extends ViewModel {

    private AppListEditor editor;
    private AppRepository repository;
    private AppInfoResolver resolver;
    private int index = 0;
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private LiveData collectionLiveData;
    private MutableLiveData<AppCollectionDetail> detailData = new MutableLiveData<>();
    // Latest loaded detail, guarded by this view model's lock together with posts to detailData.
    private AppCollectionDetail latestDetail;

    public void init(AppListEditor editor, AppRepository repository, AppInfoResolver resolver) {
        this.editor = editor;
        this.repository = repository;
        this.resolver = resolver;

        // Every emission of the repository's list schedules a merge and returns the same
        // detailData, so observers stay attached to one source while its value is refreshed.
        collectionLiveData = Transformations.switchMap(
                repository.getAppList(),
                new Function<List<GaltenorAppInfo>, LiveData<AppCollectionDetail>>() {
                    @Override
                    public LiveData<AppCollectionDetail> apply(List<GaltenorAppInfo> appList) {
                        ThreadPool.io(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (AppDetailViewModel.this) {
                                    mergeDetails(appList, latestDetail);
                                }
                            }
                        });
                        return detailData;
                    }
                });
    }

    // Copies the download state of the repository's apps onto the matching entries of the detail list.
    private AppCollectionDetail mergeDetails(List<GaltenorAppInfo> appList, AppCollectionDetail detail) {
        // Returns null without posting when no load has finished yet; the repository's state is
        // then applied only on its next emission after a load.
        if (detail == null || detail.detailList == null || detail.detailList.size() == 0) return null;
        // Maps package name to list index; if two entries share a package, the later index
        // overwrites the earlier one.
        Map<String, Integer> detailIndexMap = new HashMap<>();
        for (int i = 0; i < detail.detailList.size(); i++) {
            detailIndexMap.put(detail.detailList.get(i).eAppInfo.getAppPackageName(), i);
        }
        // Repository apps that are not in the detail list are skipped. Example: detail holds
        // packages a and b, the repository emits b and c, so only b's entry is updated.
        for (GaltenorAppInfo eObo : appList) {
            Integer index = detailIndexMap.get(eObo.getAppPackageName());
            if (index != null) {
                GaltenorAppInfo appDetail = detail.detailList.get(index).eAppInfo;
                copyStatus(appDetail, eObo);
            }
        }
        // postValue is needed because this runs on an IO thread. The entries are changed in place,
        // so the same detail object is posted again.
        detailData.postValue(detail);
        return detail;
    }

    /**
     * Only download progress, status, position, size, game type and OBB fields are copied; the
     * detail entry keeps its own identity fields.
     */
    private void copyStatus(GaltenorAppInfo detail, GaltenorAppInfo obo) {
        detail.gameType = obo.gameType;
        detail.downloadProress = obo.downloadProress;
        detail.downloadStatus = obo.downloadStatus;
        detail.currnetPos = obo.currnetPos;
        detail.size = obo.size;
        detail.mainObb = obo.mainObb;
        detail.mainObbVer = obo.mainObbVer;
        detail.patchObb = obo.patchObb;
        detail.patchObbVer = obo.patchObbVer;
    }

    /**
     * The fetch runs on ThreadPool.io, and only a response with code 1 replaces latestDetail and
     * posts to detailData.
     */
    public void loadAppList(String tag, String tagName) {
        Log.d("AppDetailViewModel", String.format("AppDetailViewModel/getAppList:thread(%s)", Thread.currentThread().getName()));
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<AppCollectionDetail> response = editor.fetchAppList(tag, tagName);
                if (response.code == 1) {
                    Map<String, GaltenorAppInfo> installedMap = editor.getInstalledMap();
                    List<AppDetailItem> detailItemList = response.data.detailList;
                    if (detailItemList != null) {
                        LogUtil2.d("AppDetailViewModel", String.format("AppDetailViewModel/getAppDetailList run:thread(%s) detailItemList(%s)", Thread.currentThread().getName(), detailItemList.size()));
                        // Each item gets an eAppInfo that the resolver builds from the
                        // installed-app map and an AppInfo made from the item's name, package,
                        // icon, version, size and price fields.
                        for (AppDetailItem item : detailItemList) {
                            AppInfo appInfo = new AppInfo(
                                    item.name, item.pkgname, item.icon, item.downloadByPlayTag,
                                    item.area, item.lowGms, item.price);
                            appInfo.versionCode = item.ver;
                            appInfo.size = item.size;
                            appInfo.price = item.price;
                            item.eAppInfo = resolver.resolve(installedMap, appInfo);
                        }
                    }
                    // Storing latestDetail and posting happen under the same lock as mergeDetails,
                    // so a merge cannot run between the two steps.
                    synchronized (AppDetailViewModel.this) {
                        latestDetail = response.data;
                        detailData.postValue(response.data);
                    }
                }
            }
        });
    }

    /**
     * Returns null until init has been called.
     */
    public LiveData<AppCollectionDetail> getCollectionLiveData() {
        return collectionLiveData;
    }
}
