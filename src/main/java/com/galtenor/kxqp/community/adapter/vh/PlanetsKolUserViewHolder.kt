/*
 * Shows a recommended user with avatar, nickname and recommendation reason, and broadcasts a
 * follow request through CommunityEvents when the follow button is tapped. Only followView gets
 * the click listener, so taps elsewhere on the row do nothing here.
 */
package com.galtenor.kxqp.community.adapter.vh

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.CommunityEvents
import com.galtenor.kxqp.community.model.entity.User
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager

/**
 * KOL 用户的 ViewHolder
 */
class PlanetsKolUserViewHolder(itemView: View) : BaseMultiViewHolder(itemView), View.OnClickListener {

  private val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
  private val nameView: TextView = itemView.findViewById(R.id.tv_username)
  private val reasonView: TextView = itemView.findViewById(R.id.tv_reason)
  private val followView: View = itemView.findViewById(R.id.v_follow)

  private var user: User? = null

  init {
    followView.setOnClickListener(this)
  }

  override fun bind(position: Int, item: AdapterItem?) {
    // The bound user is kept for the follow click. Items of another type leave the previous user
    // in place.
    if (item is User) {
      user = item
      ImageLoader.with(itemView.context).load(item.avatar)
        .placeholderAndError(AvatarManager.getDefaultAvatarRes()).into(avatarView)
      nameView.text = item.nickname
      reasonView.text = item.kolReason
    }
  }

  override fun onClick(v: View) {
    Tracker.onClick(v)
    if (ClickGuard.isFastClick(v)) {
      return
    }
    // postUser receives the stored user, which is still null if bind never received a User.
    if (v === followView) {
      CommunityEvents.postUser(user)
    }
  }
}
