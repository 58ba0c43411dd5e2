/*
 * Gives ItemViewFactory the KOL users card layout and PlanetsKolUsersCardViewHolder, the card
 * counterpart of PlanetsKolUserAdapter.
 */
package com.galtenor.kxqp.community.adapter.community

import android.view.View
import com.galtenor.kxqp.community.adapter.base.ItemViewFactory
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.helper.LayoutIds.ItemLayouts
import com.galtenor.kxqp.community.adapter.vh.PlanetsKolUsersCardViewHolder

/**
 * 星球Kol用户-卡片适配器
 */
class PlanetsKolUsersCardAdapter : ItemViewFactory() {
    override fun getLayoutRes(): Int {
        return ItemLayouts.planetKolUsersCardLayout
    }

    /**
     * Every call creates a separate holder around the view passed in.
     */
    override fun createViewHolder(itemView: View): LoadingStateAdapter.LoadingStateViewHolder {
        return PlanetsKolUsersCardViewHolder(itemView)
    }
}
