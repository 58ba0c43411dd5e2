package com.galtenor.kxqp.gs.ui.flow;

import android.content.Context;

import com.galtenor.kxqp.gs.bean.FlowBean;
import com.galtenor.kxqp.gs.callback.DataCallback;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.ipc.FlowConfigHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the flow record and analysis pages from FlowConfigHelper: the records of flow obtained
 * (flowRecords) and the flow FlowReportService charged (useRecords). Results come on a pool thread,
 * after the page's loading dialog is up.
 */
public class FlowPresenterImpl implements FlowContract.FlowDataPresenter {
    /** Rows per page. */
    static final int PAGE_SIZE = 20;

    private final Context context;

    public FlowPresenterImpl(Context context) {
        this.context = context;
    }

    @Override
    public void initData() {
    }

    @Override
    public void loadRecordData(final int type, final int page, final DataCallback<List<FlowBean>> callback) {
        ThreadPool.computation(new Runnable() {
            @Override
            public void run() {
                callback.onDataLoaded(page(records(type), page));
                callback.onComplete();
            }
        });
    }

    /** The records of flow obtained of that type. */
    static List<FlowBean> records(int type) {
        List<FlowBean> records = new ArrayList<>();
        List<FlowBean> all = FlowConfigHelper.INSTANCE.flowRecords;
        if (all != null) {
            for (FlowBean bean : all) {
                if (bean.getType() == type) {
                    records.add(bean);
                }
            }
        }
        return records;
    }

    @Override
    public void loadAnalysisData(final int type, final int timeType, final int page, final DataCallback<List<FlowBean>> callback) {
        ThreadPool.computation(new Runnable() {
            @Override
            public void run() {
                callback.onDataLoaded(page(stats(type, timeType), page));
                callback.onComplete();
            }
        });
    }

    /** The period's flow of that type per package, the largest first. */
    static List<FlowBean> stats(int type, int timeType) {
        // Sums the period's uses per package, keeping the first-seen order for equal sums.
        Map<String, Long> byPkg = new LinkedHashMap<>();
        for (FlowBean use : usesInPeriod(type, timeType)) {
            Long sum = byPkg.get(use.getTitle());
            byPkg.put(use.getTitle(), (sum == null ? 0L : sum) + use.getFlow());
        }
        List<FlowBean> stats = new ArrayList<>();
        for (Map.Entry<String, Long> entry : byPkg.entrySet()) {
            stats.add(new FlowBean(entry.getValue(), entry.getKey(), 0, type));
        }
        Collections.sort(stats, new Comparator<FlowBean>() {
            @Override
            public int compare(FlowBean a, FlowBean b) {
                return Long.compare(b.getFlow(), a.getFlow());
            }
        });
        return stats;
    }

    /** The uses of that flow type charged since the period began, newest first. */
    static List<FlowBean> usesInPeriod(int type, int timeType) {
        long start = periodStart(timeType);
        List<FlowBean> uses = new ArrayList<>();
        for (FlowBean use : FlowConfigHelper.INSTANCE.useRecords) {
            if (use.getType() == type && use.getUseTime() >= start) {
                uses.add(0, use);
            }
        }
        return uses;
    }

    /** Start of today (1), of this month (2) or of this year (3); 0 (all) for any other value. */
    static long periodStart(int timeType) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        switch (timeType) {
            case 1:
                return calendar.getTimeInMillis();
            case 2:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                return calendar.getTimeInMillis();
            case 3:
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                return calendar.getTimeInMillis();
            default:
                return 0L;
        }
    }

    /** Page page (from 0) of the list, as a new list; empty past the end. */
    static List<FlowBean> page(List<FlowBean> list, int page) {
        int from = page * PAGE_SIZE;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(from + PAGE_SIZE, list.size())));
    }
}
