/*
 * Pages through community ranking articles, 10 per page by default, and pre-parses them into
 * adapter items.
 */
package com.galtenor.kxqp.community.repository

import android.app.Application
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.helper.PreParseListHelper
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.repository.paging.PageRepository

/**
 * @功能: 热门文章 Repository
 */
class HotPostRepository(
    app: Application,
    pageSize: Int = 10
) : PageRepository<AdapterItem>(app, pageSize) {

    override fun loadItems(): MutableList<AdapterItem>? {
        val result = CommunitySource.fetchCommunityRankingArticles(application, page, pageSize)
        // A null result or a code other than 1 yields null. Otherwise the result is whatever
        // preParseAll returns for the possibly null list.
        return result?.takeIf { it.code == 1 }?.let {
            PreParseListHelper.preParseAll(it.data?.list)
        }
    }
}
