/*
 * Shows VIP benefit entries as rows of a name and an icon, inflated through view binding. setData
 * replaces the whole list and redraws every row, and a null list counts as zero rows.
 */
package com.galtenor.kxqp.gs.ui.pay.member.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.databinding.VipMemberBenefitItemBinding
import benefit.VipBenefitItem

class VipBenefitAdapter : RecyclerView.Adapter<VipBenefitAdapter.VipBenefitViewHolder>() {

    var items:List<VipBenefitItem?>? = null

    override fun getItemCount(): Int {
        return items?.size?:0
    }

    override fun onBindViewHolder(holder: VipBenefitViewHolder, position: Int) {
        holder.bindItem(items?.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipBenefitViewHolder {
        val viewBinding = VipMemberBenefitItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VipBenefitViewHolder(viewBinding)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(items:List<VipBenefitItem?>?){
        this.items = items
        notifyDataSetChanged()
    }

    class VipBenefitViewHolder(val binding: VipMemberBenefitItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindItem(item:VipBenefitItem?){
            // A null item skips binding, so a recycled holder keeps the text and icon it showed
            // before.
            item?.let {
                binding.tvBenefitName.setText(it.text)
                binding.ivBenefitIcon.setImageResource(it.iconResId)
            }

        }
    }

}
