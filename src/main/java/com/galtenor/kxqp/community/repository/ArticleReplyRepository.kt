/*
 * Pages through the article reply ranking and pre-parses each item in place before returning the
 * list.
 */
package com.galtenor.kxqp.community.repository

import android.app.Application
import com.galtenor.kxqp.community.helper.PreParseListHelper
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.ArticleReplyWithFollowState
import com.galtenor.kxqp.community.repository.paging.PageRepository

class ArticleReplyRepository(application: Application) :
    PageRepository<ArticleReplyWithFollowState>(application) {

    override fun loadItems(): MutableList<ArticleReplyWithFollowState>? {
        val result = CommunitySource.fetchArticleReplyRanking(application, page, pageSize)
        // A missing or non-1 response gives null, while a successful response without a list gives
        // an empty ArrayList. This lets callers tell a failed load from an empty page.
        return result?.takeIf { it.code == 1 }?.let {
            it.data?.list?.apply {
                PreParseListHelper.preParseItems(this)
            } ?: ArrayList()
        }
    }

}
