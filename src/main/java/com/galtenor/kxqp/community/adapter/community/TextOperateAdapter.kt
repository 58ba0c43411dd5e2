/*
 * Connects textOperateLayout to TextOperateViewHolder so ItemViewFactory can build text operation
 * rows.
 */
package com.galtenor.kxqp.community.adapter.community

import android.view.View
import com.galtenor.kxqp.community.adapter.base.ItemViewFactory
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.helper.LayoutIds.ItemLayouts
import com.galtenor.kxqp.community.adapter.vh.TextOperateViewHolder

/**
 * Keeps no state. Both overrides return the same kind of result on every call.
 */
class TextOperateAdapter : ItemViewFactory() {
    override fun getLayoutRes(): Int {
        return ItemLayouts.textOperateLayout
    }

    override fun createViewHolder(itemView: View): LoadingStateAdapter.LoadingStateViewHolder {
        return TextOperateViewHolder(itemView)
    }
}
