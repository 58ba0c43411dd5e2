package com.galtenor.kxqp.gs.ui.flow;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.FlowBean;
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
    }
}
