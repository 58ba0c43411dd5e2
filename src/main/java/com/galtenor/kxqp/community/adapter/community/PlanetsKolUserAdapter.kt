/*
 * Supplies ItemViewFactory with the planet KOL user layout and PlanetsKolUserViewHolder for
 * building those rows.
 */
package com.galtenor.kxqp.community.adapter.community

import android.view.View
import com.galtenor.kxqp.community.adapter.base.ItemViewFactory
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.helper.LayoutIds.ItemLayouts
import com.galtenor.kxqp.community.adapter.vh.PlanetsKolUserViewHolder

/**
 * 星球Kol用户-适配器
 */
class PlanetsKolUserAdapter : ItemViewFactory() {
    override fun getLayoutRes(): Int {
        return ItemLayouts.planetKolUserLayout
    }

    /**
     * Returns a new PlanetsKolUserViewHolder for each given view. No state is held here.
     */
    override fun createViewHolder(itemView: View): LoadingStateAdapter.LoadingStateViewHolder {
        return PlanetsKolUserViewHolder(itemView)
    }
}
