package com.galtenor.kxqp.gs.ab.abContent

import com.galtenor.kxqp.bitmap.ui.imp.rank.BaseRankListAdapter
import com.galtenor.kxqp.gs.newappstore.ui.category.list.CategoryListFragment
import minigame.RankListAdapter

class MiniGameListFragment : CategoryListFragment() {

    override fun isRefreshEnabled(): Boolean {
        return super.isRefreshEnabled()
    }

    /**
     * Throws if the fragment has no arguments bundle. The adapter is built from the context and
     * this fragment only.
     */
    override fun createListAdapter(): BaseRankListAdapter {
        val argument = this.arguments!!
        val category = argument.getString("category_string")
        val categoryId = argument.getString("category_id")
        return RankListAdapter(mContext, this)
    }

}
