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
