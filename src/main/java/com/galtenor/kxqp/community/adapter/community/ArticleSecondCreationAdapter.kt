/*
 * Pairs the second-creation list layout with ArticleSecondCreationViewHolder, giving
 * ItemViewFactory the layout id and holder type for these rows.
 */
package com.galtenor.kxqp.community.adapter.community

import android.view.View
import com.galtenor.kxqp.community.adapter.base.ItemViewFactory
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.helper.LayoutIds.ItemLayouts
import com.galtenor.kxqp.community.adapter.vh.ArticleSecondCreationViewHolder

/**
 * 二创列表-适配器
 */
class ArticleSecondCreationAdapter : ItemViewFactory() {
    override fun getLayoutRes(): Int {
        return ItemLayouts.articleSecondCreationLayout
    }

    /**
     * A new holder is built around each view handed in. This class keeps no reference to it.
     */
    override fun createViewHolder(itemView: View): LoadingStateAdapter.LoadingStateViewHolder {
        return ArticleSecondCreationViewHolder(itemView)
    }
}
