/*
 * Maps the team member row to groupLayout and TeamRequirementGroupViewHolder for the
 * ItemViewFactory base.
 */
package com.galtenor.kxqp.community.adapter.community

import android.view.View
import com.galtenor.kxqp.community.adapter.base.ItemViewFactory
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.helper.LayoutIds.ItemLayouts
import com.galtenor.kxqp.community.adapter.vh.TeamRequirementGroupViewHolder

/**
 *组队需求——组队成员-适配器
 */
class TeamRequirementGroupAdapter : ItemViewFactory() {
    /**
     * This is the plain variant. The fighter variant uses groupAliasLayout in
     * TeamRequirementGroupFighterAdapter.
     */
    override fun getLayoutRes(): Int {
        return ItemLayouts.groupLayout
    }

    override fun createViewHolder(itemView: View): LoadingStateAdapter.LoadingStateViewHolder {
        return TeamRequirementGroupViewHolder(itemView)
    }
}
