/*
 * Builds a comma-separated list of the package names of all apps known to AppRepository, leaving
 * out those PackageWhitelist excludes. It then asks the server for game info on those packages.
 * The result is wrapped as a ResponseData for LoadStateViewModel, carrying the server's code when
 * a request was made.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.GameInfo;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.ui.medal.helper.PackageWhitelist;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.List;

public class InputGamesViewModel extends LoadStateViewModel<List<GameInfo>> {

    public InputGamesViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected ResponseData<List<GameInfo>> requestData() {
        List<GameInfo> games = null;
        List<GaltenorAppInfo> allApps = AppRepository.getInstance(getApplication()).getAllApps();
        // Defaults to 1, so no apps, every app excluded, or a null response all yield code 1 with
        // null data. msg is never copied.
        int code = 1;
        if (allApps != null && !allApps.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0, size = allApps.size(); i < size; i++) {
                GaltenorAppInfo appInfo = allApps.get(i);
                if (appInfo == null) {
                    continue;
                }
                String packageName = appInfo.getAppPackageName();
                if (!PackageWhitelist.isExcluded(packageName)) {
                    // The comma goes only between names: kept packages a.b and c.d give "a.b,c.d".
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(packageName);
                }
            }
            String packageNames = builder.toString();
            if (!TextUtils.isEmpty(packageNames)) {
                ResponseData<ListResult<GameInfo>> response = CommunitySource.fetchGamesInfo(getApplication(), packageNames);
                if (response != null) {
                    code = response.code;
                    // Games are taken only on code 1 with non-null data; any other code is passed
                    // through with null data.
                    if (response.code ==1 && response.data != null) {
                        games = response.data.list;
                    }
                }
            }
        }
        ResponseData<List<GameInfo>> copy = new ResponseData<>();
        copy.code = code;
        copy.data = games;
        return copy;
    }
}
