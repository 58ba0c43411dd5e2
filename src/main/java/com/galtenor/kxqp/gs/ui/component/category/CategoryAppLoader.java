/*
 * Loads a fixed, ordered set of store categories and then the apps of the first one. Each fetch
 * runs on the RxJava io scheduler, and each result reaches the LoadCallback on the Android main
 * thread. loadCategories delivers the categories, stores the first one in selectedCategory and
 * then chains into loadApps, so onAppsLoaded always follows onCategoriesLoaded. Every subscription
 * is added to the supplied CompositeDisposable when one is present, so the owner can dispose
 * pending work. Per-category app lists are cached and returned when a later fetch yields nothing.
 */
package com.galtenor.kxqp.gs.ui.component.category;

import android.content.Context;

import com.galtenor.kxqp.gs.content.GameContentRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.newappstore.Bean.AppCategory2;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap;
import com.galtenor.kxqp.gs.newappstore.repository.NewStoreAppListRepository;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryAppLoader {

    private Context context;
    private CompositeDisposable disposables;
    private AppCategory2 selectedCategory;
    /**
     * Keyed by categoryId and touched from io-scheduler threads in fetchAppsFor; the synchronized
     * wrapper serializes each individual get and put.
     */
    private Map<String, List<GaltenorAppInfo>> appsByCategory = Collections.synchronizedMap(new HashMap<>());

    public CategoryAppLoader(Context context, CompositeDisposable disposables) {
        this.context = context;
        this.disposables = disposables;
    }

    /**
     * The stream emits exactly one list and then the consumer runs once. With an empty category
     * list, selectedCategory becomes null and loadApps(null) yields an empty app list through
     * fetchAppsFor's null check.
     */
    public void loadCategories(Context context, LoadCallback callback) {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<AppCategory2>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<AppCategory2>> emitter) throws Exception {
                        List<AppCategory2> categories = fetchCategoryList();
                        emitter.onNext(categories);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AppCategory2>>() {
                    @Override
                    public void accept(List<AppCategory2> categories) throws Exception {
                        if (callback != null) {
                            callback.onCategoriesLoaded(categories);
                        }
                        // 默认选择第一个分类
                        selectedCategory = !ListUtil.isEmpty(categories) ? categories.get(0) : null;
                        loadApps(selectedCategory, callback);
                    }
                });

        // When no CompositeDisposable was given, the subscription is simply not tracked.
        if (disposables != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Can also be called directly, for example when another category is chosen. fetchAppsFor reads
     * selectedCategory for any non-null category, so loadCategories is expected to have set it
     * first.
     */
    public void loadApps(AppCategory2 category, LoadCallback callback) {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<GaltenorAppInfo>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<GaltenorAppInfo>> emitter) throws Exception {
                        List<GaltenorAppInfo> apps = fetchAppsFor(category);
                        emitter.onNext(apps);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<GaltenorAppInfo>>() {
                    @Override
                    public void accept(List<GaltenorAppInfo> apps) throws Exception {
                        if (callback != null) {
                            callback.onAppsLoaded(apps);
                        }
                    }
                });

        if (disposables != null) {
            disposables.add(disposable);
        }
    }

    private List<AppCategory2> fetchCategoryList() {
        ResponseData<List<AppCategory2>> data = NewStoreAppListRepository.getInstance(context).getCategoryList(true);
        List<AppCategory2> result = new ArrayList<>();
        if (data == null || ListUtil.isEmpty(data.data)) {
            return result;
        }
        List<AppCategory2> inData = data.data;
        //指定需要的分类和先后顺序
        String[] categoryIds = {"16", "15", "17", "22", "20", "21", "26", "28"};
        for (String categoryId : categoryIds) {
            for (AppCategory2 category : inData) {
                if (categoryId.equals(category.categoryId)) {
                    result.add(category);
                    // Only the first server entry with a matching id is taken, so duplicate ids in
                    // the response collapse to one.
                    break;
                }
            }
        }

        return result;
    }

    private List<GaltenorAppInfo> fetchAppsFor(AppCategory2 category) {
        if (category == null) {
            return new ArrayList<>();
        }
        // The category's id and name are passed through to the repository request.
        ResponseData<List<StoreLayoutMap.AppModel>> resData =
                GameContentRepository.INSTANCE.loadAppList(context, "0", "10",
                        category.categoryId, category.categoryName, "",
                        5);
        List<GaltenorAppInfo> appInfos = new ArrayList<>();
        // A null response, a code of -1 or null data all leave appInfos empty, which sends control
        // to the cache fallback below.
        if (resData != null && resData.code != -1) {
            if (resData.data != null) {
                appInfos = StoreLayoutMap.AppModel.toAppInfoList(resData.data);
            }
        }

        // The fallback returns the list last stored for this category, or a new empty list if none
        // was stored.
        if (ListUtil.isEmpty(appInfos)) {
            // If data is empty or failed, return current cached data
            return getCachedApps(category);
        }

        // Update cache only for current category
        if (category.categoryId.equals(selectedCategory.categoryId)) {
            // Results are stored only for the currently selected category; apps fetched for any
            // other category are returned but never cached.
            appsByCategory.put(category.categoryId, appInfos);
        }
        return appInfos;
    }

    private List<GaltenorAppInfo> getCachedApps(AppCategory2 category) {
        List<GaltenorAppInfo> cached = appsByCategory.get(category.categoryId);
        // Returns the cached list instance itself, so callers share it with the map.
        return cached != null ? cached : new ArrayList<>();
    }

    /**
     * Both methods are invoked on the main thread: onCategoriesLoaded once per loadCategories
     * call, onAppsLoaded once per loadApps call.
     */
    public interface LoadCallback {
        void onCategoriesLoaded(List<AppCategory2> categories);
        void onAppsLoaded(List<GaltenorAppInfo> apps);
    }
}
