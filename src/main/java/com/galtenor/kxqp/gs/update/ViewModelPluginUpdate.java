/*
 * Exposes AppRepository's observable app record for a package to the UI; setRepository must be
 * called before getAppInfo, since repository starts out null.
 */
package com.galtenor.kxqp.gs.update;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

/**
 * 插件升级 ViewModel
 */
public class ViewModelPluginUpdate extends ViewModel {

    private AppRepository repository;

    public void setRepository(AppRepository repository) {
        this.repository = repository;
    }

    public LiveData<GaltenorAppInfo> getAppInfo(String pkgName) {
        return repository.observeApp(pkgName);
    }
}
