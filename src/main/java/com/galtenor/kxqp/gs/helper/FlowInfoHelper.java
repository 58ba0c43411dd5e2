/*
 * Process-wide holder of the traffic-expense switch, whose starting value comes from the
 * sp_flow_info preferences and defaults to true when unset. setExpenseSwitch only changes the
 * in-memory value and pushes it to every registered UpdateCallback. It does not write the value
 * back, so a newly built instance reads the persisted value again.
 */
package com.galtenor.kxqp.gs.helper;

import android.content.Context;

import com.galtenor.kxqp.gs.ui.ipc.UpdateCallback;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * 存储流量消耗开关状态
 */
public class FlowInfoHelper {
    /**
     * A set, so a callback registered twice is kept once and notified once.
     */
    private Set<UpdateCallback> listeners;
    private Context context;
    private static FlowInfoHelper instance;

    /**
     * 流量消耗加速开关
     */
    private boolean expenseSwitch;

    private FlowInfoHelper(Context context) {
        listeners = new HashSet<>();
        this.context = context;
        expenseSwitch = SharedPrefsHelper.open(context, "sp_flow_info")
                .getBoolean("sp_key_expense_switch", true);
    }

    public static FlowInfoHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FlowInfoHelper.class) {
                if (instance == null) {
                    // The application context is kept instead of the caller's, so the singleton
                    // does not hold on to a shorter-lived context.
                    instance = new FlowInfoHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void setExpenseSwitch(boolean expenseSwitch) {
        this.expenseSwitch = expenseSwitch;
        notifyListeners();
    }

    public void addListener(UpdateCallback callback) {
        if (callback == null) {
            return;
        }
        listeners.add(callback);
    }

    public void removeListener(UpdateCallback callback) {
        if (callback == null) {
            return;
        }
        listeners.remove(callback);
    }

    /**
     * Sends the current switch value to every listener; it can also be called directly to resend
     * that value.
     */
    public void notifyListeners() {
        for (UpdateCallback listener : listeners) {
            listener.update(expenseSwitch);
        }
    }
}
