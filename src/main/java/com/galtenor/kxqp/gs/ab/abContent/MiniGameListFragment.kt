package com.galtenor.kxqp.gs.ab.abContent

import com.galtenor.kxqp.bitmap.ui.imp.rank.RankModel
import com.galtenor.kxqp.gs.newappstore.ui.category.list.CategoryListFragment

class MiniGameListFragment : CategoryListFragment() {

    override fun canRefresh(): Boolean {
        return super.canRefresh()
    }

    /**
     * Throws if the fragment has no arguments bundle. The list model is built from the category id
     * and this fragment only.
     */
    override fun createModel(): RankModel {
        val argument = this.arguments!!
        val category = argument.getString("category_string")
        val categoryId = argument.getString("category_id")
        return RankModel(categoryId, this)
    }

}
