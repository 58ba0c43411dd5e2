package com.galtenor.kxqp.gs.ui.flow;

import android.content.Context;

import com.galtenor.kxqp.gs.bean.FlowBean;
import com.galtenor.kxqp.gs.ui.ipc.FlowConfigHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the flow a reward item gave (share, install, register, Google account) among the records
 * of flow obtained, dated now, so the record page lists it before the next server refresh.
 */
public class ReceivePresenterImpl {
    private static volatile ReceivePresenterImpl instance;

    private ReceivePresenterImpl() {
    }

    public static ReceivePresenterImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (ReceivePresenterImpl.class) {
                if (instance == null) {
                    instance = new ReceivePresenterImpl();
                }
            }
        }
        return instance;
    }

    /** Adds one record of flow (bytes) obtained now; a null flow adds nothing. */
    public void addFlow(Long flow) {
        if (flow == null) {
            return;
        }
        FlowConfigHelper helper = FlowConfigHelper.INSTANCE;
        synchronized (helper) {
            if (helper.flowRecords == null) {
                helper.flowRecords = new ArrayList<>();
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
            helper.flowRecords.add(new FlowBean(time, flow));
        }
    }
}
