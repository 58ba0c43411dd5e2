/*
 * Pages through the user's favorite articles in one category and turns each successful response
 * into pre-parsed adapter items. Call setCategoryId before loading, because every loadItems call
 * reads the current value.
 */
package com.galtenor.kxqp.community.repository

import android.app.Application
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.helper.PreParseListHelper
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.repository.paging.PageRepository

/**
 * @功能: 文章筛选的 Repository
 */
class ArticleFilterRepository(
    application: Application
) : PageRepository<AdapterItem>(application) {

    private var categoryId = 0

    fun setCategoryId(id: Int) {
        categoryId = id
    }

    /**
     * Returns null when the fetch fails or the code is not 1. Otherwise the data list, possibly
     * null, goes to preParseAll.
     */
    override fun loadItems(): List<AdapterItem>? {
        val result = CommunitySource.fetchPersonalFavoriteArticles(
            application,
            categoryId,
            page,
            pageSize
        )
        return result?.takeIf { it.code == 1 }?.let {
            PreParseListHelper.preParseAll(it.data?.list)
        }
    }
}
