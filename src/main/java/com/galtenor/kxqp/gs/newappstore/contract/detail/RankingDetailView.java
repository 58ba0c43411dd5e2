package com.galtenor.kxqp.gs.newappstore.contract.detail;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;

/**
 * The banner detail page as its presenter sees it; both calls arrive on the main thread.
 */
public interface RankingDetailView {
    /** The ranking detail of the page's game, or null when it could not be loaded. */
    void onRankingDetailLoaded(RankingDetailInfo rankingInfo);

    /** The installed or known app of the page's package, or null. */
    void onAppInfoLoaded(GaltenorAppInfo appInfo);
}
