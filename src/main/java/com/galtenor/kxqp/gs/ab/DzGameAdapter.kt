/*
 * Feeds a list of DZGame items to a RecyclerView: each row holder comes from DialogVh's factory
 * with the shared dialogInfo, then gets bound to its item and position.
 */
package com.galtenor.kxqp.gs.ab

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dialog.DialogInfo

class DzGameAdapter(
    private var list: List<DZGame>,
    private var dialogInfo: DialogInfo,

    ) : RecyclerView.Adapter<DialogVh>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: DialogVh, position: Int) {
        holder.bind(list[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogVh {
        return DialogVh.DialogVhFactory.create(parent, dialogInfo)
    }
}
