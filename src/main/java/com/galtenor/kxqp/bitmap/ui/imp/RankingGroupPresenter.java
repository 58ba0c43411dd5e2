/*
 * Loads ranking categories off the main thread for a fragment. loadData reads RankingRepository on
 * a private HandlerThread, then posts onCategoriesLoaded or showRetry to the main looper. release
 * drops the fragment and quits the worker looper. After that, results that are already posted find
 * no fragment and show nothing. A static helper opens Google Play for a package and country, or
 * shows a toast when Play is not ready.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Toast;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.util.AppStoreUtils;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.util.List;

public class RankingGroupPresenter implements BasePresenter {
    private RankingRepository dataSource;
    private RankingGroupFragment fragment;
    private Handler workHandler;
    private Handler mainHandler;
    private Context context;

    public RankingGroupPresenter(RankingGroupFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
        final HandlerThread thread = new HandlerThread("RankingGroupPresenter", 10);
        thread.start();
        // Work is queued on this thread's looper and results are posted to the main looper, so the
        // fragment is touched only on the main thread.
        workHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        dataSource = RankingRepository.getInstance(context);
    }

    @Override
    public void initData() {

    }

    public void loadData() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null data field counts as a failed load and leads to the retry state.
                List categories = (List) dataSource.getCategories().data;
                if (categories != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment is checked on the main thread because release may have
                            // cleared it after the post.
                            if (fragment != null) {
                                fragment.onCategoriesLoaded(categories);
                            }
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment != null) {
                                fragment.showRetry();
                            }
                        }
                    });
                }
            }
        });
    }

    public void release() {
        fragment = null;
        workHandler.getLooper().quit();
    }

    public static void startGooglePlay(Context context, String packageName, String country) {
        if (GSUtil.isGooglePlayReady(context)) {
            // The store is launched with the google_play_no_install string and request code 1.
            AppStoreUtils.startGooglePlayForResult(context, packageName, country, false, SwipeResourceUtil.getString(context, "google_play_no_install"), 1);
        } else {
            Toast.makeText(context, "请安装 google play", Toast.LENGTH_SHORT).show();
        }
    }
}
