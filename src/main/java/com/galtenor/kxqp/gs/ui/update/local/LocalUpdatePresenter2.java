/*
 * Loads both update lists off the main thread, hands them to the fragment, and turns the ignore
 * action into a download. initData shows the loading view and posts the work to workerHandler;
 * results come back through mainHandler, where the fragment hides loading and receives both lists.
 */
package com.galtenor.kxqp.gs.ui.update.local;

import android.content.Context;

import com.galtenor.kxqp.gs.ui.update.model.LocalAppInfo;

import java.util.List;

public class LocalUpdatePresenter2 extends LocalUpdatePresenter {

    public LocalUpdatePresenter2(BaseLocalUpdateFragment fragment, Context context) {
        super(fragment, context);
    }

    @Override
    public void initData() {
        if (fragment != null) {
            fragment.showLoading();
        }
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                loadAppsInBackground();
            }
        });
    }

    private void loadAppsInBackground() {
        // queryApps(true) rebuilds appInfoMap first, so getVisibleApps then reads the same fresh
        // data.
        List<LocalAppInfo> apps = dataManager.queryApps(true);
        List<LocalAppInfo> ignoredApps = dataManager.getVisibleApps();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null) {
                    fragment.hideLoading();
                    fragment.updateLists(apps, ignoredApps);
                }
            }
        });
    }

    @Override
    public void ignoreApp(LocalAppInfo info) {
        // Starts a download through downloadApp instead of recording the app as ignored.
        downloadApp(info);
    }
}
