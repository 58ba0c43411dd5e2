/*
 * Callback through which the recommendation presenter hands its loaded list, or a failure, to the
 * view.
 */
package com.galtenor.game.collection.search.recommend;

import com.galtenor.game.collection.bean.CollectionSearchRecommendBean;

import java.util.List;

public interface RecommendContract {
    interface RecommendView {
        // 推荐列表回调结果
        void onRecommendLoaded(boolean isSuccess, List<CollectionSearchRecommendBean> data);
    }
}
