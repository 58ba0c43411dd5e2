/*
 * Links circleOperateLayout to CircleOperateViewHolder so ItemViewFactory can produce this row
 * type.
 */
package com.galtenor.kxqp.community.adapter.community

import android.view.View
import com.galtenor.kxqp.community.adapter.base.ItemViewFactory
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.helper.LayoutIds.ItemLayouts
import com.galtenor.kxqp.community.adapter.vh.CircleOperateViewHolder

/**
 * Shares CircleOperateViewHolder with CircleOperateGroupAdapter. The two differ only in layout id.
 */
class CircleOperateAdapter : ItemViewFactory() {
    override fun getLayoutRes(): Int {
        return ItemLayouts.circleOperateLayout
    }

    override fun createViewHolder(itemView: View): LoadingStateAdapter.LoadingStateViewHolder {
        return CircleOperateViewHolder(itemView)
    }
}
