/*
 * Backs a paged list of a user's articles from a hot-list repository with a sort type set by the
 * caller. Each update method passes the shared items LiveData to a community helper, and one also
 * passes pageState. The view model holds no list-editing logic of its own.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.repository.CommunityHotRepository;
import com.galtenor.kxqp.community.vm.base.PageViewModel;

public class PersonalArticlesViewModel extends PageViewModel<AdapterItem> {

    public PersonalArticlesViewModel(Application application) {
        super(application);
    }

    @Override
    protected void initRepository() {
        repository = new CommunityHotRepository(getApplication());
    }

    public void loadArticles(int sortType) {
        ((CommunityHotRepository) repository).setSortType(sortType);
    }

    /**
     * 更新列表中的文章点赞状态
     *
     * @param status 点赞结果
     */
    public void updateArticleLike(LikeStatus status) {
        LikeStateManager.applyLikeStatus(status, this.items);
    }

    /**
     * 更新帖子点赞状态
     */
    public void cancelArticleLike(LikeStatus status) {
        // Takes the same LikeStatus type as updateArticleLike but sends it to the article-specific
        // like helper.
        LikeStateManager.applyArticleLikeStatus(status, this.items);
    }

    /**
     * 根据文章状态更新列表
     */
    public void updateArticleStatus(ArticleStatus status) {
        CommunityStatusHub.moveDigestedArticle(status, this.items);
    }

    /**
     * 根据文章状态更新列表和页面状态
     */
    public void refreshArticleStatus(ArticleStatus status) {
        // Also gives the helper pageState, which updateArticleStatus does not pass.
        CommunityStatusHub.removeArticleFromList(status, this.items, this.pageState);
    }
}
