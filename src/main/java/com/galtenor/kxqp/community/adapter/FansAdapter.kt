/*
 * Lists the users who follow the current user, each with an avatar, name and a follow button whose
 * text and colours show whether the user follows them back. LoadingStateAdapter matches rows by
 * targetRid and compares their contents with equals. Tapping the button routes by the item's
 * state: a playmate first gets a confirmation dialog, a followed user is unfollowed directly, and
 * anyone else is followed. Each network result is written into the item, and the row is redrawn
 * only if the holder still shows the same user.
 */
package com.galtenor.kxqp.community.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.track.TrackReporter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.FollowStateHelper
import com.galtenor.kxqp.community.widgets.AvatarView
import com.galtenor.kxqp.community.widgets.dialog.ConfirmDialog
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog
import com.galtenor.kxqp.gs.bean.FollowUserItem

/**
 * desc   : 关注我的
 */
class FansAdapter : LoadingStateAdapter<FollowUserItem>(object : LoadingStateAdapter.PayloadItemCallback<FollowUserItem>() {
    override fun areItemsTheSame(oldItem: FollowUserItem, newItem: FollowUserItem): Boolean {
        // Identity is the target user's id, so an updated copy of the same user counts as a
        // changed row rather than a new one.
        return oldItem.targetRid == newItem.targetRid
    }

    override fun areContentsTheSame(oldItem: FollowUserItem, newItem: FollowUserItem): Boolean {
        return oldItem == newItem
    }
}) {

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): LoadingStateViewHolder {
        return FansViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_follow, parent, false
            )
        )
    }

    inner class FansViewHolder(itemView: View) : LoadingStateViewHolder(itemView),
        View.OnClickListener {
        private val avatarView: AvatarView = itemView.findViewById(R.id.user_header_iv)
        private val nameView: TextView = itemView.findViewById(R.id.user_name_tv)
        private val followButton: TextView = itemView.findViewById(R.id.follow_btn_tv)

        init {
            followButton.setOnClickListener(this)
        }

        /**
         * Both follow states set text, background and text colour together, so a recycled holder
         * never keeps styling from a previous user.
         */
        override fun bindData(position: Int) {
            val item = getItem(position) ?: return
            avatarView.setAvatarWithFrame(item.targetHeadIcon, item.targetAvatarFrame)
            nameView.text = item.targetNickname
            val hasFollowed = item.followed()
            followButton.setText(if (hasFollowed) R.string.hasfollowed else R.string.follow)
            followButton.setBackgroundResource(
                if (hasFollowed) R.drawable.user_followed_bg else R.drawable.new_main_color_stroke_bg
            )
            followButton.setTextColor(
                itemView.context.resources
                    .getColor(if (hasFollowed) R.color.gray_999999 else R.color.new_main_color)
            )
        }

        override fun onClick(v: View) {
            Tracker.onClick(v)
            if (ClickGuard.isFastClick(v)) return
            // The position is captured now. Later network callbacks refresh the row at the index
            // it has when they return.
            val position = adapterPosition
            val item = getItem(position) ?: return
            // playmate is tested first, so that case always gets the dialog even when followed()
            // would also be true.
            if (item.playmate()) {
                ConfirmDialog.show(
                    v.context,
                    R.string.unfollow_title, R.string.unfollow_intro,
                    R.string.cancel, R.string.confirm,
                    FansUnfollowListener(v.context, item, this, position)
                )
            } else if (item.followed()) {
                // -1 is treated as a failed request and leaves the row unchanged; any other value
                // is stored as the new follow state.
                FollowStateHelper.unfollow(item.targetRid.toString()) { isFollow: Int ->
                    if (isFollow != -1) setFollowState(isFollow, item, position)
                }
            } else {
                FollowStateHelper.follow(item.targetRid.toString()) { isFollow: Int ->
                    if (FollowStateHelper.showFollowResultToast(v.context, isFollow)) {
                        setFollowState(isFollow, item, position)
                    }
                }
            }
        }

        /**
         * Stores the result on the captured item first, then reads the holder's current position,
         * because by the time the request returns the holder may have moved or been recycled for
         * another user. If the holder is unbound or now shows a different targetRid, only the
         * captured item changes; otherwise the shown item is updated too and its row is redrawn at
         * its current index.
         */
        private fun setFollowState(isFollow: Int, item: FollowUserItem, position: Int) {
            item.isFollow = isFollow
            val current = adapterPosition
            val shown = if (current >= 0) getItem(current) else null
            if (shown == null || shown.targetRid != item.targetRid) return
            shown.isFollow = isFollow
            notifyItemChanged(current)
        }

        private inner class FansUnfollowListener(
            private val context: Context,
            private val item: FollowUserItem,
            private val holder: FansViewHolder,
            private val position: Int
        ) : ConfirmDialog.ConfirmCallback() {
            override fun onLeft() {
                TrackReporter.trackDialogClick(
                    context, "取消关注弹窗", "取消弹窗按钮"
                )
            }

            /**
             * A -1 result calls cb.onReset; any other result updates the row before cb.onConfirm.
             * The confirm-button event is tracked right away, without waiting for the request.
             */
            override fun onRight(cb: OneEditDialog.ButtonCallback) {
                FollowStateHelper.unfollow(item.targetRid.toString()) { isFollow: Int ->
                    if (isFollow == -1) {
                        cb.onReset()
                    } else {
                        holder.setFollowState(isFollow, item, position)
                        cb.onConfirm()
                    }
                }
                TrackReporter.trackDialogClick(
                    context, "取消关注弹窗", "确定按钮"
                )
            }
        }
    }
}
