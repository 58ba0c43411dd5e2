/*
 * Shares one RecycledViewPool across the lists that get this ViewModel from the same owner; view
 * types 3 and 23 may keep 10 spare holders each.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.recyclerview.widget.RecyclerView

/**
 * 共享的 RecycledViewPool，供多个列表复用 ViewHolder。
 */
class PlateViewPoolViewModel(app: Application) : AndroidViewModel(app) {
    val recycledViewPool = RecyclerView.RecycledViewPool().apply {
        setMaxRecycledViews(3, 10)
        setMaxRecycledViews(23, 10)
    }

}
