/*
 * Lists payment methods in a RecyclerView and keeps one choice by goods type. A row click goes to
 * onItemClicked. It re-marks every method whose type equals the clicked one, reports a BI click
 * carrying gamePackageName for each marked method, and rebinds all rows. getSelectedMethod then
 * returns the first marked method.
 */
package com.galtenor.kxqp.gs.out.vip.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.out.vip.PayMethod

class PayMethodAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter owns its copy of the caller's list, but the PayMethod objects are shared and
     * their selected flags are changed in place.
     */
    private val payMethods = mutableListOf<PayMethod>()
    /**
     * Set by the owner before any clicks; it is copied into every click report.
     */
    var gamePackageName = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createHolder only ever returns VH.
        bindHolder(holder as VH, position)
    }

    override fun getItemCount(): Int {
        return payMethods.size
    }

    /**
     * A null list clears the adapter.
     */
    fun setPayMethods(data: List<PayMethod>?) {
        payMethods.clear()
        if (data != null) {
            payMethods.addAll(data)
        }
        notifyDataSetChanged()
    }

    fun createHolder(parent: ViewGroup, viewType: Int): VH {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_vip_pay_method_inside_game, parent, false)
        return VH(inflate)
    }

    fun bindHolder(holder: VH, position: Int) {
        val method = payMethods[position]
        // The listener captures the PayMethod bound now rather than the position, so it stays
        // correct until the next rebind.
        holder.itemView.setOnClickListener { onItemClicked(method) }
        holder.bind(method)
    }

    private fun onItemClicked(item: PayMethod) {
        payMethods.forEach {
            // Selection compares types, not identity: if two entries share a type, both become
            // selected and each sends a report.
            it.selected = it.goods.type == item.goods.type
            if (it.selected) {
                val click = BiEventClick().apply {
                    dialog_name = "游戏内_卡顿会员弹窗"
                    current_page = "游戏内"
                    // 1 为支付宝，其余按微信支付上报
                    val (first, second) = if (it.goods.type == 1) {
                        "游戏内_卡顿会员弹窗_支付宝支付" to "支付宝支付"
                    } else {
                        "游戏内_卡顿会员弹窗_微信支付" to "微信支付"
                    }
                    button_name = first
                    button_function = second
                    game_packagename = gamePackageName
                    set__items("game", gamePackageName)
                }
                BiUploadHelper.getInstance().reportClick(click)
            }
        }
        // All rows are rebound because the previously selected one could be at any position.
        notifyDataSetChanged()
    }

    /**
     * Returns the first selected entry, or null when nothing has been clicked and no entry arrived
     * already selected.
     */
    fun getSelectedMethod(): PayMethod? {
        payMethods.forEach {
            if (it.selected) {
                return it
            }
        }
        return null
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon: ImageView = itemView.findViewById(R.id.pay_method_icon)
        private val nameView: TextView = itemView.findViewById(R.id.pay_name)
        private val checkView: ImageView = itemView.findViewById(R.id.pay_method_check)

        fun bind(payMethod: PayMethod?) {
            // A null method leaves the row as it was.
            if (payMethod == null) return

            nameView.text = payMethod.goods.name
            checkView.isSelected = payMethod.selected
            // Type 1 shows the Alipay icon and type 2 the WeChat Pay icon; any other type leaves
            // the image view unchanged.
            when (payMethod.goods.type) {
                1 -> {
                    icon.setImageResource(R.drawable.ic_alipay)
                }
                2 -> {
                    icon.setImageResource(R.drawable.ic_wxpay)
                }
            }
        }
    }

}
