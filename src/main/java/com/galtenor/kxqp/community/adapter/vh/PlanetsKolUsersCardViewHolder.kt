/*
 * Configures the horizontal-scroll card of recommended users: its adapter never loads more, it has
 * no view model, and it draws no header. The dismiss button posts a refresh event through
 * CommunityEvents instead of removing the card locally.
 */
package com.galtenor.kxqp.community.adapter.vh

import android.view.View

import androidx.lifecycle.LifecycleOwner

import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.adapter.base.MultiAdapter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.CommunityEvents
import com.galtenor.kxqp.community.model.entity.HorizontalScroll
import com.galtenor.kxqp.community.vm.base.Pageable

/**
 * KOL 用户卡片的 ViewHolder
 * <p>
 * 该 VH 不提供 loadMore 的支持
 */
class PlanetsKolUsersCardViewHolder(itemView: View) : HorizontalScrollViewHolder(itemView) {

  private val dismissView: View = itemView.findViewById(R.id.v_dismiss)

  init {
    dismissView.setOnClickListener { v: View? ->
      if (ClickGuard.isFastClick(v)) {
        return@setOnClickListener
      }
      CommunityEvents.postRefresh()
    }
  }

  override fun createAdapter(): MultiAdapter {
    return MultiAdapter().apply {
      noLoadMore()
    }
  }

  /**
   * Returning null means no Pageable backs this card, which matches the adapter having load-more
   * turned off.
   */
  override fun createViewModel(owner: LifecycleOwner): Pageable<AdapterItem>? {
    return null
  }

  override fun fillHeader(data: HorizontalScroll<AdapterItem>) {
  }
}
