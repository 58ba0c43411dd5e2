/*
 * Pairs the news-article layout from ItemLayouts with ArticleNewsViewHolder, so ItemViewFactory
 * can build rows of this kind.
 */
package com.galtenor.kxqp.community.adapter.community

import android.view.View
import com.galtenor.kxqp.community.adapter.base.ItemViewFactory
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.helper.LayoutIds.ItemLayouts
import com.galtenor.kxqp.community.adapter.vh.ArticleNewsViewHolder

/**
 * 新闻文章-适配器
 */
class ArticleNewsAdapter : ItemViewFactory() {
    override fun getLayoutRes(): Int {
        return ItemLayouts.articleNewsLayout
    }

    /**
     * Returns a fresh holder for every view passed in, with no reuse at this level.
     */
    override fun createViewHolder(itemView: View): LoadingStateAdapter.LoadingStateViewHolder {
        return ArticleNewsViewHolder(itemView)
    }
}
