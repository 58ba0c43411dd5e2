/*
 * Shows VIP packages as selectable cards in a list whose load-more is switched off in init. Rows
 * are matched by the bean's own areItemsTheSame and compared by equals. Each holder keeps the bean
 * it last bound. A click hands that bean to the PackageChecker and then logs a tracking event
 * named after its vip_type. The horizontal flag is read only when a holder is inflated, so
 * setHorizontal must be called before the list creates its holders.
 */
package com.galtenor.kxqp.gs.ui.pay.member.adapter

import android.annotation.SuppressLint
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.VipMemberPackageItemBinding
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.util.StringUtils
import vipselect.PackageChecker
import com.mibelor.tracker.ViewTracker

/**
 * <p>
 *     会员套餐列表适配器
 * </p>
 */
class VipPackageAdapter(val checker: PackageChecker) :
    LoadingStateAdapter<VipGoodsBean>(
        object : DiffUtil.ItemCallback<VipGoodsBean>(
        ) {
            override fun areItemsTheSame(oldItem: VipGoodsBean, newItem: VipGoodsBean): Boolean {
                // Row identity is decided by the bean itself, not by this callback.
                return oldItem.areItemsTheSame(newItem)
            }

            override fun areContentsTheSame(oldItem: VipGoodsBean, newItem: VipGoodsBean): Boolean {
                // Content equality uses the bean's equals, so a row is rebound only when equals
                // reports a difference.
                return oldItem == newItem
            }
        }
    ) {

    init {
        noLoadMore()
    }

    /** In a horizontal list each package keeps its own width instead of filling the list. */
    private var horizontal = false

    // Holders that already exist keep the width they were inflated with.
    fun setHorizontal(horizontal: Boolean) {
        this.horizontal = horizontal
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): VipPackageViewHolder {
        return VipPackageViewHolder(
            VipMemberPackageItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            ).also { if (horizontal) it.root.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT }
        )
    }

    inner class VipPackageViewHolder(val binding: VipMemberPackageItemBinding) :
        LoadingStateViewHolder(binding.root), View.OnClickListener {
        /**
         * Stays null until bindData succeeds, and onClick does nothing while it is null.
         */
        var item: VipGoodsBean? = null
        init {
            itemView.setOnClickListener(this)
        }

        @SuppressLint("SetTextI18n")
        override fun bindData(position: Int) {
            // A missing item returns before any view is touched, so the holder keeps its previous
            // texts and its previous item.
            val goods: VipGoodsBean = getItem(position) ?: return
            item = goods
            // The layout is shared with the VIP page's package cards: its texts start hidden, and the card's
            // content (which this adapter doesn't bind) is hidden here.
            binding.root.findViewById<View>(R.id.vip_member_package_content_root).visibility = View.GONE
            binding.packageName.visibility = View.VISIBLE
            binding.packageName.text = goods.title
            binding.packagePrice.visibility = View.VISIBLE
            binding.packagePrice.text = goods.getUnit_price()
            // Auto-renew cards drop the unit and total price. The original price is INVISIBLE
            // rather than GONE, so its space stays in the layout.
            if (goods.isAutoRenew()) {
                binding.packageUnit.visibility = View.GONE
                binding.packageTotalPrice.visibility = View.GONE
                binding.packageOriginalPrice.visibility = View.INVISIBLE
                binding.autoRenewTips.visibility = View.VISIBLE
                binding.autoRenewTips.text = goods.internal_desc
            } else {
                binding.autoRenewTips.visibility = View.GONE
                binding.packageUnit.visibility = View.VISIBLE
                // A blank or null unit_flag is shown as it is, and any other value gets a slash,
                // e.g. "月" becomes "/月".
                binding.packageUnit.text = if(goods.unit_flag.isNullOrBlank()){goods.unit_flag}else{"/${goods.unit_flag}"}
                binding.packageTotalPrice.visibility = View.VISIBLE
                binding.packageTotalPrice.text = String.format(
                    itemView.context.getString(R.string.vip_total_price),
                    StringUtils.formatPrice(goods.getPrice())
                )
                binding.packageOriginalPrice.visibility = View.VISIBLE
                binding.packageOriginalPrice.text = "原价${goods.getOriginal()}元"
                // The flag is ORed in, so the view's other paint flags are kept.
                binding.packageOriginalPrice.paintFlags =
                    binding.packageOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            // A null or blank corner_mark hides the badge; any other value is shown in it.
            if (goods.corner_mark.isNullOrBlank()) {
                binding.packageTips.visibility = View.GONE
            } else {
                binding.packageTips.visibility = View.VISIBLE
                binding.packageTips.text = goods.corner_mark
            }
            // The card's selected state follows isChecked on every bind.
            binding.root.isSelected = goods.isChecked()
        }

        override fun onClick(v: View) {
            Tracker.onClick(v)
            // Tracker.onClick has already run, so fast repeat clicks are still logged there but
            // skip selection and the event below.
            v.takeUnless(ClickGuard::isFastDoubleClick) ?: return

            item?.let {
                checker.selectVip(it)
                // is_sys_set reads isChecked after checker.selectVip(it) has run, so it reports the
                // state the checker leaves.
                ViewTracker.trackClick(
                    v, getTrackName(it), "选择会员套餐", TrackParams.create().put(
                        "is_sys_set", if(it.isChecked()) "否" else "是"
                    )
                )
            }
        }

        /**
         * Known vip_type codes map to fixed event names; any other code is appended as a number,
         * e.g. 20 gives "购买会员套餐_点选20".
         */
        fun getTrackName(vipGoodsBean: VipGoodsBean):String{
            return when (vipGoodsBean.vip_type) {
                10 -> "购买会员套餐_点选单日卡"
                40 -> "购买会员套餐_点选月卡"
                60 -> "购买会员套餐_点选季卡"
                80 -> "购买会员套餐_点选半年卡"
                100 -> "购买会员套餐_点选年卡"
                else -> "购买会员套餐_点选${vipGoodsBean.vip_type}"
            }



        }
    }

}
