/*
 * Paged article ranking list backed by ArticleListRepository2. Its hooks patch the already loaded
 * items when like, follow or article status changes arrive, instead of reloading. Each hook hands
 * the items LiveData to a shared helper. applyArticleStatusAndReload also passes pageState and a
 * callback that lowers the repository's ranking count when the helper removes an article.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.FollowStatusManager;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.FollowStatus;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.repository.ArticleListRepository2;
import com.galtenor.kxqp.community.vm.base.PageViewModel;

public class CommunityHomeRankingViewModel extends PageViewModel<AdapterItem> {

    public CommunityHomeRankingViewModel(Application application) {
        super(application);
    }

    @Override
    protected void initRepository() {
        repository = new ArticleListRepository2(getApplication());
    }

    public void applyLikeStatus(LikeStatus status) {
        LikeStateManager.applyLikeStatus(status, items);
    }

    public void revokeLikeStatus(LikeStatus status) {
        // Goes through LikeStateManager.applyArticleLikeStatus rather than applyLikeStatus, so the
        // two hooks may update items differently.
        LikeStateManager.applyArticleLikeStatus(status, items);
    }

    public void applyArticleStatus(ArticleStatus status) {
        CommunityStatusHub.moveDigestedArticle(status, items);
    }

    public void applyArticleStatusAndReload(ArticleStatus status) {
        // The callback casts repository to ArticleListRepository2, which holds because
        // initRepository always creates that type.
        CommunityStatusHub.removeArticleWithRanking(status, items, pageState, new Runnable() {
            @Override
            public void run() {
                ((ArticleListRepository2) repository).decrementRanking();
            }
        });
    }

    public void applyFollowStatus(FollowStatus followStatus) {
        FollowStatusManager.syncFollowState(followStatus, items);
    }
}
