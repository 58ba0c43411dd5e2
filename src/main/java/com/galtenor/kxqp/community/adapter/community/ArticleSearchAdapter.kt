/*
 * Connects the article search result layout to ArticleSearchViewHolder for use through the
 * ItemViewFactory base.
 */
package com.galtenor.kxqp.community.adapter.community

import android.view.View
import com.galtenor.kxqp.community.adapter.base.ItemViewFactory
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.helper.LayoutIds.ItemLayouts
import com.galtenor.kxqp.community.adapter.vh.ArticleSearchViewHolder

/**
 * Holds no state, and both overrides give the same kind of answer on every call.
 */
class ArticleSearchAdapter : ItemViewFactory() {
    override fun getLayoutRes(): Int {
        return ItemLayouts.articleSearchLayout
    }

    override fun createViewHolder(itemView: View): LoadingStateAdapter.LoadingStateViewHolder {
        return ArticleSearchViewHolder(itemView)
    }
}
