/*
 * Pages through article search results by type and keyword, and marks keyword matches in each
 * result with a fixed highlight color. Set the type and keyword before loading, because each
 * loadItems call reads their current values.
 */
package com.galtenor.kxqp.community.repository

import android.app.Application
import android.graphics.Color
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.ArticleSearch
import com.galtenor.kxqp.community.repository.paging.PageRepository
import java.util.regex.Pattern

/**
 * @功能: 文章搜索 Repository
 */
class ArticleSearchRepository(
    application: Application
) : PageRepository<AdapterItem>(application) {

    private var searchType: Int = 0
    private var keyword: String? = null

    private val highlightColor: Int = Color.parseColor("#10B8A1")

    fun setSearchType(type: Int) {
        this.searchType = type
    }

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    /**
     * Returns null when the fetch fails or the code is not 1. A success without a list gives an
     * empty ArrayList.
     */
    override fun loadItems(): List<ArticleSearch>? {
        val result = CommunitySource.fetchArticles(
            application,
            searchType,
            keyword,
            page,
            pageSize
        )
        return result?.takeIf { it.code == 1 }?.let {
            it.data?.list?.apply {
                // 处理高亮部分
                if (!keyword.isNullOrBlank() && isNotEmpty()) {
                    // Pattern.quote makes regex characters match literally, so searching "a+b"
                    // highlights that exact text, ignoring case. The pattern is compiled once per
                    // page and shared by all items.
                    val compile = Pattern.compile(Pattern.quote(keyword!!), Pattern.CASE_INSENSITIVE)
                    forEach { i ->
                        i.parse(compile, highlightColor)
                    }
                }
            } ?: ArrayList()
        }
    }
}
