package com.galtenor.kxqp.gs.ui.flow;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.FlowBean;
import com.galtenor.kxqp.gs.listener.DataCallback;

import java.util.List;

/** The flow use-up page's presenter. */
public class FlowPresenterContract {

    public interface FlowPresenter extends BasePresenter {
        /**
         * The uses of flow of flowType (1 common, 2 fast) in the period timeType (1 today, 2 this
         * month, 3 this year), newest first, one page (from 0); each bean carries the period's total.
         */
        void loadFlowUseUp(int flowType, int timeType, int page, DataCallback<List<FlowBean>> callback);
    }
}
