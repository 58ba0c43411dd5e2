package com.galtenor.kxqp.gs.ui.conncode;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;

/**
 * Fetches the user's numbers (CCVerifyCodeService.fetchCodeData) on ThreadPool.io and hands the
 * reply to the view on the main thread.
 */
public class MineConncodePresenter implements MineConncodeContract.MinePresenter {
    private final Context context;
    private MineConncodeContract.MineView view;
    private final MainThreadExecutor executor = new MainThreadExecutor();

    public MineConncodePresenter(Context context, MineConncodeContract.MineView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void initData() {
        if (view != null) {
            view.showLoading();
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<CodeData> response = CCVerifyCodeService.fetchCodeData(context);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.hideLoading();
                        boolean success = response != null && response.code == 1 && response.data != null;
                        view.onDataLoaded(success, success ? response.data : null);
                    }
                });
            }
        });
    }

    @Override
    public void release() {
        view = null;
    }
}
