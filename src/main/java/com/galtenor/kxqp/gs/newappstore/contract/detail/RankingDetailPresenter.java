package com.galtenor.kxqp.gs.newappstore.contract.detail;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.ui.detail.DetailCallback;

/**
 * Loads what the banner detail page shows.
 */
public interface RankingDetailPresenter extends BasePresenter {
    void loadRankingDetail(int categoryId, String pkg);

    void loadAppInfo(String pkg);

    /** Answers "Y" when the image at the url can be loaded, "N" when it can't. */
    void checkImage(DetailCallback callback, String imageUrl);
}
