/*
 * Contract for filling one list row from a MixAppBean; each implementer receives the fragment,
 * position, view type, a visibility flag, a tracker and disposables for exposure tracking.
 */
package com.galtenor.kxqp.gs.ui.abtestap.adapter

import androidx.fragment.app.Fragment
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.galtenor.game.collection.base.adapter.ViewHolder
import com.galtenor.kxqp.gs.ui.abtestap.account.MixAppBean
import io.reactivex.disposables.CompositeDisposable

interface ItemBinder {
    fun bind(fragment: Fragment?,
        data: MixAppBean?,
        holder: ViewHolder, position: Int, viewType: Int, visible: Boolean,
        tracker: ViewTrackerRxBus?,
             disposables: CompositeDisposable?)
}
