/*
 * Exposes LiveData for one app's info, the app list and one app's purchase data, each taken
 * straight from the AppRepository. setRepository must be called before any getter, because the
 * getters dereference the repository field without a null check.
 */
package com.galtenor.kxqp.ui.detail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.List;

/**
 * appdetail页状态管理
 */
public class RankingDetailViewModel extends ViewModel {

    private AppRepository repository;
    private MutableLiveData<List<GaltenorAppInfo>> appListLiveData = new MutableLiveData<>();

    public void setRepository(AppRepository repository) {
        this.repository = repository;
    }

    public LiveData<GaltenorAppInfo> getAppInfo(String packageName) {
        return repository.observeApp(packageName);
    }

    public LiveData<List<GaltenorAppInfo>> getAppList() {
        return repository.observeApps();
    }

    public LiveData<AppBuyBean> getAppBuyInfo(String packageName) {
        return repository.observeAppBuy(packageName);
    }

}
