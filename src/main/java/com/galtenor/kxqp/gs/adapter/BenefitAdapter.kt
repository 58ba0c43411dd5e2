/*
 * RecyclerView adapter that lists VIP benefits, each given as a pair of title text and an icon
 * drawable resource id. onCreateViewHolder inflates dialog_member_benefit_item into a BenefitVH.
 * onBindViewHolder casts the holder back to BenefitVH before binding, so it only works with
 * holders this adapter created.
 */
package com.galtenor.kxqp.gs.adapter

import android.content.Context
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R

/**
 * 会员权益列表
 */
class BenefitAdapter(
    private val list: List<Pair<String, Int>>,
    var context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class BenefitVH(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up on first access and then cached per holder; a missing id yields
         * null, and bind then skips that view.
         */
        val icon: ImageView? by lazy { itemView.findViewById(R.id.vip_member_benefit_item_icon) }
        val title: TextView? by lazy { itemView.findViewById(R.id.vip_member_benefit_item_title) }

        fun bind(data: Pair<String, Int>) {
            // The drawable is set as the view's background, not as its image source.
            icon?.setBackgroundResource(data.second)
            title?.text = data.first
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createBenefitVH(parent, viewType)
    }

    fun createBenefitVH(parent: ViewGroup, viewType: Int): BenefitVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.dialog_member_benefit_item, parent, false)
        return BenefitVH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindBenefitVH(holder as BenefitVH, position)
    }

    fun bindBenefitVH(holder: BenefitVH, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
