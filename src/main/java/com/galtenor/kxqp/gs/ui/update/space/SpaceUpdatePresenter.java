package com.galtenor.kxqp.gs.ui.update.space;

import android.content.Context;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.Set;

/**
 * Presenter of the ignored space updates tab: loads the updates the user ignored (kept by
 * AppUpdatePresenter) and takes the ignore back.
 */
public class SpaceUpdatePresenter implements BasePresenter {
    private IgnoredSpaceUpdateFragment fragment;
    private final Context context;

    public SpaceUpdatePresenter(IgnoredSpaceUpdateFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context.getApplicationContext();
    }

    @Override
    public void initData() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ArrayList<GaltenorAppInfo> apps = AppUpdatePresenter.loadUpdates(context, true);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment != null) {
                            fragment.updateList(apps);
                        }
                    }
                });
            }
        });
    }

    public void markAsGame(GaltenorAppInfo appInfo) {
        VersionManager.markAsGame(context, appInfo);
    }

    public void cancelIgnore(Set<GaltenorAppInfo> apps) {
        AppUpdatePresenter.setIgnored(context, apps, false);
        initData();
    }

    /** The fragment's view is gone: results still on their way are dropped. */
    public void clearState() {
        fragment = null;
    }
}
