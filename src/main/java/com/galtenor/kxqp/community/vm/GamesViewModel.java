/*
 * Paged view model of SimpleAppInfo items whose only work is to give PageViewModel an
 * AppInfoRepository2 built from the Application in initRepository.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.community.model.entity.SimpleAppInfo;
import com.galtenor.kxqp.community.repository.AppInfoRepository2;
import com.galtenor.kxqp.community.vm.base.PageViewModel;

public class GamesViewModel extends PageViewModel<SimpleAppInfo> {

    public GamesViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void initRepository() {
        repository = new AppInfoRepository2(getApplication());
    }
}
