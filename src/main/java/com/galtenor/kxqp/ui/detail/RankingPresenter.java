/*
 * Loads the category list on a private background HandlerThread and hands the result to a
 * CategoryCallback on the main thread. The constructor starts the thread, so initData can be
 * called right after construction. release quits the looper and clears the callback, which
 * discards pending loads and makes any result already posted to the main thread a no-op.
 */
package com.galtenor.kxqp.ui.detail;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

public class RankingPresenter implements DetailView {
    private Handler handler;
    private RankingRepository repository;
    private CategoryContract.CategoryCallback callback;

    /**
     * Starts one background-priority worker thread for each presenter; release must be called to
     * stop it.
     */
    public RankingPresenter(Context context, CategoryContract.CategoryCallback callback) {
        HandlerThread workThread = new HandlerThread("RankingPresenter",
                Process.THREAD_PRIORITY_BACKGROUND);
        workThread.start();
        handler = new Handler(workThread.getLooper());
        repository = RankingRepository.getInstance(context);
        this.callback = callback;
    }

    @Override
    public void initData() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The repository call runs on the worker thread. A null data field is reported as
                // onLoadFailed, while an empty list still counts as loaded.
                final List categories =
                        (List) repository.getCategoriesFrom("from_detail_activity").data;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (categories != null) {
                            if (callback != null) {
                                callback.onCategoriesLoaded(categories);
                            }
                        } else {
                            if (callback != null) {
                                callback.onLoadFailed();
                            }
                        }

                    }
                });
            }
        });

    }

    /**
     * quit drops messages not yet run, and clearing the callback makes the main-thread null checks
     * skip delivery of any result that was already in flight.
     */
    public void release() {
        handler.getLooper().quit();
        callback = null;
    }
}
