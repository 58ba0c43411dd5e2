/*
 * Holds one article, shown as a video detail, in the paged items of PageViewModel through a
 * SingleArticleRepository. deleteArticle fetches the article again: a 404 is reported through
 * deleteSuccess, a good answer replaces the repository's article and refreshes the list, and
 * anything else posts null to items. The remaining methods forward like, status, plate and role
 * group events to helper managers that update items; the last also passes pageState.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.ArticleWithFollowState;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.repository.SingleArticleRepository;
import com.galtenor.kxqp.community.vm.base.PageViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

/**
 * 帖子单条视频详情
 */
public class ArticleVideoDetailViewModel extends PageViewModel<Article> {

    /**
     * Only ever posted as true, when the detail request answers 404.
     */
    private final ZmLiveData<Boolean> deleteSuccess = new ZmLiveData<>();

    public ArticleVideoDetailViewModel(Application application) {
        super(application);
    }

    @Override
    protected void initRepository() {
        // The cast in setArticle relies on this repository type.
        repository = new SingleArticleRepository(getApplication());
    }

    /**
     * Passes the article to the repository; deleteArticle calls refresh right after it.
     */
    public void setArticle(Article article) {
        ((SingleArticleRepository) repository).setArticle(article);
    }

    public LiveData<Boolean> getDeleteSuccess() {
        return deleteSuccess;
    }

    public void deleteArticle(final int articleId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    // The detail fetch checks whether the article still exists, and a 404 counts
                    // as deleted.
                    ResponseData<ArticleWithFollowState> data=CommunitySource.fetchArticleDetail(getApplication(),articleId);
                    if (null != data) {
                        if (data.code == 404) {
                            deleteSuccess.postValue(true);
                            return;
                        } else if (data.code == 1 && data.data != null) {
                            // Runs on the I/O thread, so setArticle and refresh are called off the
                            // main thread here.
                            setArticle(data.data);
                            refresh();
                            return;
                        }
                    }
                } catch (Exception ignore) {
                }
                // Any other code, a null response or an exception clears the list.
                items.postValue(null);
            }
        });
    }

    public void applyVideoLike(LikeStatus status) {
        LikeStateManager.applyLikeToItems(status, items);
    }

    public void applyVideoStatusA(ArticleStatus articleStatus) {
        CommunityStatusHub.applyDigestToList(articleStatus, items);
    }

    public void applyVideoStatusB(ArticleStatus articleStatus) {
        CommunityStatusHub.applySinkToList(articleStatus, items);
    }

    public void applyVideoStatusC(ArticleStatus articleStatus) {
        CommunityStatusHub.applyDigestToAll(articleStatus, items);
    }

    public void applyVideoStatusD(ArticleStatus articleStatus) {
        CommunityStatusHub.applyPlateToList(articleStatus, items);
    }

    public void applyVideoPlate(Plate plate) {
        CommunityStatusHub.clearPlateInList(plate, items);
    }

    public void applyVideoStatusE(ArticleStatus articleStatus) {
        CommunityStatusHub.applyIdentityToList(articleStatus, items);
    }

    public void applyVideoRoleGroupA(CommunityRoleGroup group) {
        CommunityStatusHub.applyRoleGroupNameToList(group, items);
    }

    public void applyVideoRoleGroupB(CommunityRoleGroup group) {
        CommunityStatusHub.clearRoleGroupInList(group, items);
    }

    public void applyVideoStatusF(ArticleStatus status) {
        CommunityStatusHub.clearIdentityInList(status, items);
    }

    public void applyVideoStatusG(ArticleStatus status) {
        // Also receives pageState, so this helper can change the page state as well as the list.
        CommunityStatusHub.removeArticleFromList(status, items, pageState);
    }
}
