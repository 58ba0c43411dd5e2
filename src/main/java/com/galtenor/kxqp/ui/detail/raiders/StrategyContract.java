package com.galtenor.kxqp.ui.detail.raiders;

import com.galtenor.kxqp.ui.detail.strategy.StrategyInfo;

import java.util.List;

/**
 * The strategy tab of the detail page: the presenter loads a page of the game's strategies.
 */
public interface StrategyContract {

    interface Presenter {
        /** Loads page {@code page} (from 1) of the strategies. */
        void getDataList(int page);

        void onDestroy();
    }

    interface View {
        /** A request went out. */
        void onRequest();

        /** The page loaded (success true) or failed (null list, false). */
        void applyList(List<StrategyInfo> list, boolean success);
    }
}
