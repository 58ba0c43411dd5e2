/*
 * Declares callbacks that supply a list's adapter, loading text and empty image, plus reload and
 * tracker hooks. Only getLoadingText and setEmptyImage must be implemented; createAdapter defaults
 * to null, and reloadData and bindTracker do nothing unless overridden.
 */
package com.galtenor.kxqp.ui.listener

import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import io.reactivex.disposables.CompositeDisposable

interface ListFragmentCallbacks {

    fun createAdapter(context: Context?): RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

    fun getLoadingText(): String

    fun setEmptyImage(imageView: ImageView)

    fun reloadData() {}

    fun bindTracker(viewTrackerRxBus: ViewTrackerRxBus, compositeDisposable: CompositeDisposable) {}
}
