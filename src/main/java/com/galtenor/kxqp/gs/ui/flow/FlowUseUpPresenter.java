package com.galtenor.kxqp.gs.ui.flow;

import android.content.Context;

import com.galtenor.kxqp.gs.bean.FlowBean;
import com.galtenor.kxqp.gs.listener.DataCallback;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

/** Loads the flow use-up page from the flow FlowReportService charged (FlowConfigHelper.useRecords). */
public class FlowUseUpPresenter implements FlowPresenterContract.FlowPresenter {
    private final Context context;

    public FlowUseUpPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void initData() {
    }

    @Override
    public void loadFlowUseUp(final int flowType, final int timeType, final int page,
                              final DataCallback<List<FlowBean>> callback) {
        callback.onLoadStart();
        ThreadPool.computation(new Runnable() {
            @Override
            public void run() {
                load(flowType, timeType, page, callback);
            }
        });
    }

    private void load(int flowType, int timeType, int page, DataCallback<List<FlowBean>> callback) {
        List<FlowBean> uses = FlowPresenterImpl.usesInPeriod(flowType, timeType);
        long total = 0;
        for (FlowBean use : uses) {
            total += use.getFlow();
        }
        List<FlowBean> rows = FlowPresenterImpl.page(uses, page);
        for (FlowBean row : rows) {
            row.setTotalUseUpFlow(total);
        }
        callback.onSuccess(rows);
        callback.onComplete();
    }
}
