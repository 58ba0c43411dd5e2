/*
 * A paged list of article replies with their follow state, loaded through an
 * ArticleReplyRepository that the initRepository override supplies.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import com.galtenor.kxqp.community.model.entity.ArticleReplyWithFollowState
import com.galtenor.kxqp.community.repository.ArticleReplyRepository
import com.galtenor.kxqp.community.vm.base.PageViewModel

class ArticleCommentRankingViewModel(application: Application) :
    PageViewModel<ArticleReplyWithFollowState>(application) {

    override fun initRepository() {
        repository = ArticleReplyRepository(getApplication())
    }
}
