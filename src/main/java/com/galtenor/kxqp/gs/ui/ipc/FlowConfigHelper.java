package com.galtenor.kxqp.gs.ui.ipc;

import android.content.Context;

import com.galtenor.kxqp.gs.bean.FlowBean;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.zero.support.core.AppContext;

import java.util.List;

public enum FlowConfigHelper {
    INSTANCE;

    public String infoId;

    /** The flow packages the account holds, oldest first (OverdueFlowActivity prunes the used-up ones). */
    public List<FlowBean> flowList;

    /** The account's records of flow obtained (FlowRecordFragment lists them by type). */
    public List<FlowBean> flowRecords;

    /**
     * The flow charged since the app started, newest last: one bean per report FlowReportService
     * got through (bytes, package name as title, type 1 common / 2 fast, charge time).
     */
    public final List<FlowBean> useRecords = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Records one charged report (FlowReportService, after the server took it). */
    public void addUseRecord(String pkg, long flow, int type) {
        FlowBean bean = new FlowBean(flow, pkg, 0, type);
        bean.setUseTime(System.currentTimeMillis());
        useRecords.add(bean);
    }

    /**
     * A flow amount in bytes kept in sp_flow_info under key (markTotalCommonFlow, markTotalFastFlow,
     * markTotalUseFlow), stored as text; 0 when absent or unreadable.
     */
    public long getFlow(String key) {
        String value = SharedPrefsHelper.open(AppContext.getApplication(), "sp_flow_info").getString(key, "0");
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Stores flow amounts given as key, value pairs in sp_flow_info. */
    public void saveFlow(Context context, String... keyValues) {
        SharedPrefsHelper prefs = SharedPrefsHelper.open(context.getApplicationContext(), "sp_flow_info");
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            prefs.putString(keyValues[i], keyValues[i + 1]);
        }
    }

    /** Set once the flow page's config (sign strip, reward items, modes) came from the server. */
    public volatile boolean initialized;

    /** The flow page's mode from its config: 0 both tabs, 1 common flow only, 2 fast flow only, 3 VE, 4 VE lite. */
    public int flowMode;

    /** The daily sign strip of the flow page; null until the config came. */
    public SignInfo signInfo;

    /** The reward items of the flow page: shared link, friends' installs, registering, adding a Google account. */
    public FlowItem shareItem;
    public FlowItem installItem;
    public FlowItem registerItem;
    public FlowItem registerGoogleItem;

    /** The rewards, in MB, a friend's install, registering and adding a Google account give. */
    public long installRewardMb;
    public long registerRewardMb;
    public long registerGoogleRewardMb;

    /** The common flow the account holds in all, in bytes (the page shows it less the flow used). */
    public Long entireFlow;

    private final List<com.galtenor.kxqp.gs.ui.flow.FlowObserver> observers = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void addObserver(com.galtenor.kxqp.gs.ui.flow.FlowObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(com.galtenor.kxqp.gs.ui.flow.FlowObserver observer) {
        observers.remove(observer);
    }

    /** Tells every observer: this helper after a config change, a flow map after a flow change. */
    public void notifyObservers(Object data) {
        for (com.galtenor.kxqp.gs.ui.flow.FlowObserver observer : observers) {
            observer.update(data);
        }
    }

    /** The stored totals (markTotalCommonFlow, markTotalFastFlow, markTotalUseFlow) by key. */
    public java.util.Map<String, Long> getFlowMap() {
        java.util.Map<String, Long> map = new java.util.HashMap<>();
        map.put("markTotalCommonFlow", getFlow("markTotalCommonFlow"));
        map.put("markTotalFastFlow", getFlow("markTotalFastFlow"));
        map.put("markTotalUseFlow", getFlow("markTotalUseFlow"));
        return map;
    }

    /**
     * One reward item: state 0 not reachable yet, 1 claimable, 2 claimed; flow in bytes; for
     * installs the claims left (remaining) of total.
     */
    public static class FlowItem {
        public int state;
        public long flow;
        public int remaining;
        public int total;

        @Override
        public String toString() {
            return "FlowItem{state=" + state + ", flow=" + flow + ", remaining=" + remaining + ", total=" + total + '}';
        }
    }

    /**
     * The sign strip: state 1 today can be signed, 0 signed already; signIndex today's place
     * (0 to 6); signDays the reward in bytes of each day, keyed 0 to 6.
     */
    public static class SignInfo {
        public int state;
        public int signIndex;
        public android.util.SparseArray<Long> signDays = new android.util.SparseArray<>();
    }

    /**
     * Clears to an empty string, not null.
     */
    public static void resetInfoId() {
        INSTANCE.infoId = "";
    }

    @Override
    public String toString() {
        return "FlowConfigHelper{" +
                ", infoid='" + infoId + '\'' +
                '}';
    }
}
