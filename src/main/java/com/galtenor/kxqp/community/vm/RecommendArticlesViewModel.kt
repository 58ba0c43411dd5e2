/*
 * Keeps the recommended article list in step with article and like status changes. Each method
 * passes the incoming status and the base page's listLiveData to CommunityStatusHub or
 * LikeStateManager.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application

import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.helper.CommunityStatusHub
import com.galtenor.kxqp.community.helper.LikeStateManager
import com.galtenor.kxqp.community.model.entity.ArticleStatus
import com.galtenor.kxqp.community.model.entity.LikeStatus
import com.galtenor.kxqp.community.repository.CommunityHeaderRepository
import com.galtenor.kxqp.community.vm.base.AbsPageViewModel

/**
 * The base paging class gets a new CommunityHeaderRepository built from the same Application.
 */
class RecommendArticlesViewModel(app: Application) : AbsPageViewModel<AdapterItem>(
    app,
    CommunityHeaderRepository(
        app
    )
) {

    /**
     * 发生帖子状态改变
     */
    fun applyArticleStatus(status: ArticleStatus) {
        CommunityStatusHub.moveDigestedArticle(status, listLiveData)
    }

    /**
     * 发生点赞状态改变
     */
    fun applyLikeStatus(status: LikeStatus) {
        LikeStateManager.applyLikeStatus(status, listLiveData)
    }

    /**
     * 取消点赞状态
     */
    fun cancelLikeStatus(status: LikeStatus) {
        // Uses applyArticleLikeStatus, not the applyLikeStatus call used by applyLikeStatus above.
        LikeStateManager.applyArticleLikeStatus(status, listLiveData)
    }

    /**
     * 发生审核状态的失败和删除
     */
    fun syncArticleStatus(status: ArticleStatus) {
        // Only this call also passes statusLiveData along with the list.
        CommunityStatusHub.removeArticleFromList(status, listLiveData, statusLiveData)
    }

}
