/*
 * Loads paged child articles filtered by sort order, category and keyword, and pre-parses them
 * into adapter items. The fields are plain mutable state read on each loadItems call, so a change
 * applies to the next page loaded.
 */
package com.galtenor.kxqp.community.repository

import android.app.Application
import android.text.TextUtils
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.helper.PreParseListHelper
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.repository.paging.PageRepository

/**
 * @描述: 文章列表 Repository
 */
class ArticleListRepository(
    application: Application
) : PageRepository<AdapterItem>(application) {

    @JvmField
    var sortOrder: Int = 0
    @JvmField
    var categoryId: Int = 0

    /**
     * Volatile so a keyword set on one thread is seen by the loading thread. It starts as an empty
     * string, not null.
     */
    @Volatile
    private var keyword: String? = ""

    /**
     * 更新关键词，返回值为 true 代表关键词发生变化
     */
    fun updateKeyword(keyword: String?): Boolean {
        // TextUtils.equals treats two nulls as equal, so null to null reports no change, while ""
        // to null does.
        val diff = !TextUtils.equals(this.keyword, keyword)
        this.keyword = keyword
        return diff
    }

    /**
     * A null result or a code other than 1 yields null.
     */
    override fun loadItems(): List<AdapterItem>? {
        val result = CommunitySource.fetchPlanetClassifyChildArticles(
            application, sortOrder, categoryId, keyword, page, pageSize
        )
        return result?.takeIf { it.code == 1 }?.let {
            PreParseListHelper.preParseAll(it.data?.list)
        }
    }

}
