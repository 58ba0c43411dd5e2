/*
 * Presenter for a store app list screen that fetches one page at a time through
 * NewStoreAppListRepository on its own background Looper thread. It posts each result to the
 * fragment on the main thread, and each fetch also posts a stopRefreshing call. relese ends both
 * the view link and the work thread.
 */
package com.galtenor.kxqp.gs.newappstore.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.newappstore.repository.NewStoreAppListRepository;
import com.galtenor.kxqp.gs.newappstore.ui.NewStoreAPPListFragment;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;

import java.util.ArrayList;
import java.util.List;

public class NewStoreAppListPresenter implements BasePresenter {

    private NewStoreAPPListFragment mView;
    private Handler mWorkHandler;
    private Handler mUIHandler;

    private NewStoreAppListRepository mRepository;

    public NewStoreAppListPresenter(NewStoreAPPListFragment view, Context context) {
        mView = view;
        HandlerThread thread = new HandlerThread("NewStoreAppListPresenter", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mWorkHandler = new Handler(thread.getLooper());
        mUIHandler = new Handler(Looper.getMainLooper());
        mRepository = NewStoreAppListRepository.getInstance(context);
    }

    @Override
    public void initData() {

    }


    /**
     * A null data list becomes an empty list, so the view always gets setData; the third argument
     * is true only when response.code is 0. In the non-null branch stopRefresh is posted before
     * setData, and in the other branch after it, so the main thread runs them in that order.
     */
    public void getAppList(int page, int size, String type, String typeId, int styleType, int is_obtain) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                ResponseData response = mRepository.getAppList(page, size, type, typeId, styleType, is_obtain);
                List appInfoModelList = (List) response.data;
                if (appInfoModelList != null) {
                    stopRefresh();
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mView != null) {
                                mView.setData(appInfoModelList, page, response.code == 0);
                            }
                        }
                    });

                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mView != null) {
                                mView.setData(new ArrayList<>(), page, response.code == 0);
                            }
                        }
                    });
                    stopRefresh();
                }
            }
        });
    }

    /**
     * Posted rather than called directly, because the fetch runs on the work thread and Android
     * views must be updated on the main thread.
     */
    private void stopRefresh() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    mView.stopRefreshing();
                }
            }
        });
    }

    /**
     * Quitting the Looper stops the thread made in the constructor, and requests posted afterwards
     * do not run.
     */
    public void relese() {
        mView = null;
        mWorkHandler.getLooper().quit();
    }

    /**
     * The region switch and store opening run on this presenter's work thread rather than the
     * caller's.
     */
    public void startGooglePlay(final Context context, final String pkgName, final String reginId) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                GoogleAccountHelper.switchRegionAndOpenStore(context, reginId, pkgName, "NewStoreAppListPresenter");
            }
        });
    }
}
