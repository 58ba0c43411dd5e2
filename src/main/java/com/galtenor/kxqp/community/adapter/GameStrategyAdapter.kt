/*
 * Shows a list of Plate entries as rows with a name and a cover image, and opens the community
 * detail screen when a row is tapped. submitList replaces the whole backing list and redraws every
 * row, and each holder reads its Plate by position from that list at bind time.
 */
package com.galtenor.kxqp.community.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.ItemGameStrategyBinding
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.model.entity.Plate
import com.galtenor.kxqp.community.ui.CommunityDetailActivity
import com.mibelor.glide.ImageLoader

class GameStrategyAdapter : RecyclerView.Adapter<GameStrategyAdapter.GameStrategyViewHolder>() {

    private val plates = mutableListOf<Plate>()
    var categoryId = 0

    inner class GameStrategyViewHolder(val binding: ItemGameStrategyBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // The listener is set once per holder and reads the adapter's categoryId only when
            // tapped, so every row opens the same id, and a later change to categoryId applies
            // without rebinding.
            binding.root.setOnClickListener { view ->
                if (ClickGuard.isFastClick(view)) {
                    return@setOnClickListener
                }
                CommunityDetailActivity.start(view.context, categoryId)
            }
        }

        fun bindData(position: Int) {
            val plate = plates[position]
            binding.nameView.text = plate.name
            // The placeholder drawable stands in while the cover image loads.
            ImageLoader.with(itemView.context).load(plate.cover).placeholder(R.drawable.default_banner_ic).into(binding.iconView)
        }
    }

    override fun getItemCount(): Int {
        return plates.size
    }

    override fun onBindViewHolder(holder: GameStrategyViewHolder, position: Int) {
        holder.bindData(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameStrategyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemGameStrategyBinding.inflate(inflater, parent, false)
        return GameStrategyViewHolder(binding)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<Plate>?) {
        // A null list leaves the adapter empty; the elements are copied into plates, so later
        // changes to the caller's list do not reach the adapter until submitList is called again.
        plates.clear()
        list?.also {
            plates.addAll(it)
        }
        notifyDataSetChanged()
    }
}
