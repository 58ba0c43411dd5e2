/*
 * Pairs the all-partitions item layout from ItemLayouts with AllPlanetViewHolder, so the
 * ItemViewFactory base can build rows of this kind.
 */
package com.galtenor.kxqp.community.adapter.community

import android.view.View
import com.galtenor.kxqp.community.adapter.base.ItemViewFactory
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.helper.LayoutIds.ItemLayouts
import com.galtenor.kxqp.community.adapter.vh.AllPlanetViewHolder

/**
 * 所有分区列表-适配器
 */
class AllPlanetAdapter : ItemViewFactory() {
    override fun getLayoutRes(): Int {
        return ItemLayouts.allPlanetLayout
    }

    /**
     * Each call wraps the given view in a new AllPlanetViewHolder. Nothing is cached here.
     */
    override fun createViewHolder(itemView: View): LoadingStateAdapter.LoadingStateViewHolder {
        return AllPlanetViewHolder(itemView)
    }
}
