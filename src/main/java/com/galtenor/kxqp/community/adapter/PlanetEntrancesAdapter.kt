/*
 * Shows PlanetEntrance tiles, each with an optional icon and a name, through a ListAdapter. Items
 * are matched by id, and a matched item is redrawn only when equals fails. Taps pass through
 * ClickGuard, and then mClickListener receives the entrance looked up with a bounds check, which
 * can be null.
 */
package com.galtenor.kxqp.community.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.model.entity.PlanetEntrance

class PlanetEntrancesAdapter :
    ListAdapter<PlanetEntrance, PlanetEntrancesAdapter.PlanetEntrancesViewHolder>(object :
        LoadingStateAdapter.PayloadItemCallback<PlanetEntrance>() {
        override fun areItemsTheSame(oldItem: PlanetEntrance, newItem: PlanetEntrance): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: PlanetEntrance, newItem: PlanetEntrance): Boolean {
            return oldItem == newItem
        }
    }) {

    @JvmField
    var mClickListener: OnItemClickListener2<PlanetEntrance?>? = null

    // Unlike the base getItem, an out-of-range position returns null instead of throwing.
    public override fun getItem(position: Int): PlanetEntrance? {
        return getEntrance(position)
    }

    inner class PlanetEntrancesViewHolder : RecyclerView.ViewHolder {
        private val icon: ImageView
        private val name: TextView

        constructor(itemView: View) : super(itemView) {
            icon = itemView.findViewById(R.id.iv_icon)
            name = itemView.findViewById(R.id.tv_name)
            itemView.setOnClickListener { v: View ->
                onItemClick(this@PlanetEntrancesAdapter, this@PlanetEntrancesViewHolder, v)
            }
        }

        fun bindEntrance(entrance: PlanetEntrance?) {
            // A null entrance or an empty icon hides the icon; for a null entrance the name text
            // is also set to null.
            val isVisible = entrance?.icon.isNullOrEmpty().not()
            if (isVisible) {
                ImageLoader.with(icon.context).load(entrance?.icon).into(icon)
            }
            icon.visibility = if (isVisible) View.VISIBLE else View.GONE
            name.text = entrance?.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanetEntrancesViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_planet_entrances, parent, false)
        return PlanetEntrancesViewHolder(view)
    }

    override fun onBindViewHolder(holder: PlanetEntrancesViewHolder, position: Int) {
        holder.bindEntrance(getItem(position))
    }

    protected fun getEntrance(position: Int): PlanetEntrance? {
        // The bounds check turns an adapterPosition of -1 (no position) into null.
        return if (position >= 0 && position < itemCount) super.getItem(position)
        else null
    }

    companion object {
        private fun onItemClick(
            adapter: PlanetEntrancesAdapter,
            holder: PlanetEntrancesViewHolder,
            v: View
        ) {
            if (ClickGuard.isFastClick(v)) {
                return
            }
            val listener = adapter.mClickListener
            // The first argument is always 0; nothing is sent when no listener is set.
            listener?.onClick(0, adapter.getEntrance(holder.adapterPosition))
        }
    }
}
