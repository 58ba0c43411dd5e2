/*
 * Uses the two-item circle operation layout with the same CircleOperateViewHolder as
 * CircleOperateAdapter.
 */
package com.galtenor.kxqp.community.adapter.community

import android.view.View
import com.galtenor.kxqp.community.adapter.base.ItemViewFactory
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.helper.LayoutIds.ItemLayouts
import com.galtenor.kxqp.community.adapter.vh.CircleOperateViewHolder

class CircleOperateGroupAdapter : ItemViewFactory() {
    override fun getLayoutRes(): Int {
        return ItemLayouts.circleOperateTwoLayout
    }

    /**
     * Because the holder class is shared, any change to CircleOperateViewHolder affects rows of
     * both adapters.
     */
    override fun createViewHolder(itemView: View): LoadingStateAdapter.LoadingStateViewHolder {
        return CircleOperateViewHolder(itemView)
    }
}
