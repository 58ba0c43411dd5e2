package com.galtenor.kxqp.gs.ui.flow;

import android.content.Context;
import android.os.Handler;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.FlowBean;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.callback.DataCallback;

import java.util.List;

/**
 * The flow record and flow analysis pages and their presenter. type is the flow type (1 common,
 * 2 fast), timeType the period (1 today, 2 this month, 3 this year), page counts from 0.
 */
public class FlowContract {

    public interface FlowDataPresenter extends BasePresenter {
        /** The records of flow obtained of that type, one page of them. */
        void loadRecordData(int type, int page, DataCallback<List<FlowBean>> callback);

        /** The flow of that type used in the period, per package, the largest first, one page. */
        void loadAnalysisData(int type, int timeType, int page, DataCallback<List<FlowBean>> callback);

        /** Signs today in on the flow page's strip; the result is the flow (bytes) it gave. */
        void signIn(ActionCallback<Long> callback);

        /** Claims the reward item of that type (3 share, 4 install, 5 register, 6 Google account); the result is its flow. */
        void receiveFlow(ActionCallback<Long> callback, int type);

        /** Logs in with a WeChat code; the result and the two extra values are the share link's three codes. */
        void requestShareInfo(String code, ActionCallback<String> callback);

        /** Opens the add-account screen for that account type in the virtual space (result under request code 1). */
        void addAccount(int userId, String accountType, String accountKey);
    }

    /** The flow page (MyFlowFragment). */
    public interface View {
        /** Shows the loading dialog with msg, or dismisses it for an empty msg. */
        void showProgress(String msg);

        Handler getHandler();

        void updateView();

        Context getContext();
    }
}
