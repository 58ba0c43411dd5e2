package com.galtenor.kxqp.gs.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.FlowBean;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.task.presenter.TaskPresenterImpl;
import com.google.gson.reflect.TypeToken;


import java.lang.reflect.Type;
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

    public static final String FLOW_INFO_URL = ServerUrls.apiHost + "flow/info";
    public static final String FLOW_SIGN_URL = ServerUrls.apiHost + "flow/sign";
    public static final String FLOW_RECEIVE_URL = ServerUrls.apiHost + "flow/receive";
    public static final String FLOW_WX_LOGIN_URL = ServerUrls.apiHost + "flow/wxlogin";

    private final Context context;
    /** The flow page's callback for loading its config; null for the record and analysis pages. */
    private final ActionCallback<String> pageCallback;
    private boolean released;

    public FlowPresenterImpl(Context context) {
        this(context, null);
    }

    public FlowPresenterImpl(Context context, ActionCallback<String> pageCallback) {
        this.context = context;
        this.pageCallback = pageCallback;
    }

    /**
     * For the flow page: loads its config from the server into FlowConfigHelper and tells its
     * observers. The record and analysis pages load per page instead.
     */
    @Override
    public void initData() {
        if (pageCallback == null) {
            return;
        }
        request(FLOW_INFO_URL, null, new TypeToken<ResponseData<FlowInfo>>() {
        }.getType(), new ActionCallback<FlowInfo>() {
            @Override
            public void onStart() {
                pageCallback.onStart();
            }

            @Override
            public void onResult(FlowInfo info, Object... args) {
                info.applyTo(context, FlowConfigHelper.INSTANCE);
                FlowConfigHelper.INSTANCE.notifyObservers(FlowConfigHelper.INSTANCE);
                pageCallback.onResult(null);
            }

            @Override
            public void onError(String message) {
                pageCallback.onError(message);
            }

            @Override
            public void onFinish() {
                pageCallback.onFinish();
            }
        });
    }

    @Override
    public void signIn(ActionCallback<Long> callback) {
        request(FLOW_SIGN_URL, null, new TypeToken<ResponseData<Long>>() {
        }.getType(), callback);
    }

    @Override
    public void receiveFlow(ActionCallback<Long> callback, int type) {
        request(FLOW_RECEIVE_URL, new Object[]{"type", type}, new TypeToken<ResponseData<Long>>() {
        }.getType(), callback);
    }

    /** The answer holds the share link's three codes: the result and the two extra values. */
    @Override
    public void requestShareInfo(String code, final ActionCallback<String> callback) {
        request(FLOW_WX_LOGIN_URL, new Object[]{"code", code}, new TypeToken<ResponseData<List<String>>>() {
        }.getType(), TaskPresenterImpl.shareCodes(callback));
    }

    @Override
    public void addAccount(int userId, String accountType, String accountKey) {
        GoogleAccountHelper.addAccountWithType(context, userId, accountType, accountKey, "FlowPresenterImpl",
                new GoogleAccountHelper.AccountIntentCallback() {
                    @Override
                    public void onResult(Intent intent) {
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, 1);
                        }
                    }
                });
    }

    /** Answers that come after this are dropped. */
    @Override
    public void release() {
        released = true;
    }

    private <T> void request(final String url, final Object[] keyValues, final Type type, final ActionCallback<T> callback) {
        RepositoryExecutor.post(context, url, keyValues, type, callback, () -> released);
    }

    /** The flow page's config as the server sends it (flows in bytes, rewards in MB). */
    static class FlowInfo {
        int flowMode;
        int signState;
        int signIndex;
        List<Long> signDays;
        FlowConfigHelper.FlowItem shareItem;
        FlowConfigHelper.FlowItem installItem;
        FlowConfigHelper.FlowItem registerItem;
        FlowConfigHelper.FlowItem registerGoogleItem;
        long installRewardMb;
        long registerRewardMb;
        long registerGoogleRewardMb;
        long entireFlow;
        long totalCommonFlow;
        long totalFastFlow;
        long totalUseFlow;

        /** Copies the config into the helper (sign days keyed 0 up) and stores the totals. */
        void applyTo(Context context, FlowConfigHelper helper) {
            helper.flowMode = flowMode;
            FlowConfigHelper.SignInfo sign = new FlowConfigHelper.SignInfo();
            sign.state = signState;
            sign.signIndex = signIndex;
            for (int i = 0; signDays != null && i < signDays.size(); i++) {
                sign.signDays.put(i, signDays.get(i));
            }
            helper.signInfo = sign;
            helper.shareItem = shareItem;
            helper.installItem = installItem;
            helper.registerItem = registerItem;
            helper.registerGoogleItem = registerGoogleItem;
            helper.installRewardMb = installRewardMb;
            helper.registerRewardMb = registerRewardMb;
            helper.registerGoogleRewardMb = registerGoogleRewardMb;
            helper.entireFlow = entireFlow;
            helper.saveFlow(context, "markTotalCommonFlow", String.valueOf(totalCommonFlow),
                    "markTotalFastFlow", String.valueOf(totalFastFlow),
                    "markTotalUseFlow", String.valueOf(totalUseFlow));
            helper.initialized = true;
        }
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
