package com.galtenor.kxqp.bitmap.ui.imp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.galtenor.kxqp.bitmap.bean.ResponsePreview;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.base.BasePresenter;

import java.util.List;

/**
 * Loads the all-rankings preview on a worker thread and hands it to the activity: the rows on an answer with
 * data, the failed state otherwise.
 */
public class AllRankingPresenter implements BasePresenter {
    private AllRankingActivity activity;
    private final RankingRepository dataSource;
    private final Handler workHandler;
    private final Handler mainHandler;

    public AllRankingPresenter(AllRankingActivity activity) {
        this.activity = activity;
        HandlerThread thread = new HandlerThread("AllRankingPresenter", 10);
        thread.start();
        workHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        dataSource = RankingRepository.getInstance(activity);
    }

    @Override
    public void initData() {

    }

    public void loadPreviewList(final List<String> cateIds, final int size) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ResponseData<List<ResponsePreview>> response = dataSource.getPreviewList(cateIds, size);
                final List<ResponsePreview> list = response.data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null) {
                            return;
                        }
                        if (list != null) {
                            activity.setPreviewListData(list);
                        } else {
                            activity.showLoadFailed();
                        }
                    }
                });
            }
        });
    }

    public void release() {
        activity = null;
        workHandler.getLooper().quit();
    }
}
