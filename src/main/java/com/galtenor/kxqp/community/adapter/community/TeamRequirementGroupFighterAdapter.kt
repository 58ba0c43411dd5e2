/*
 * Fighter counterpart of TeamRequirementGroupAdapter: pairs groupAliasLayout with
 * TeamRequirementGroupFighterViewHolder for ItemViewFactory.
 */
package com.galtenor.kxqp.community.adapter.community

import android.view.View
import com.galtenor.kxqp.community.adapter.base.ItemViewFactory
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.helper.LayoutIds.ItemLayouts
import com.galtenor.kxqp.community.adapter.vh.TeamRequirementGroupFighterViewHolder

/**
 *组队需求——斗士组队成员-适配器
 */
class TeamRequirementGroupFighterAdapter : ItemViewFactory() {
    override fun getLayoutRes(): Int {
        return ItemLayouts.groupAliasLayout
    }

    /**
     * Returns a new fighter holder per view. No flag is checked here, unlike the voice room
     * adapters.
     */
    override fun createViewHolder(itemView: View): LoadingStateAdapter.LoadingStateViewHolder {
        return TeamRequirementGroupFighterViewHolder(itemView)
    }
}
