/*
 * Lists the users the current user follows; every row's button reads as already followed, and a
 * successful unfollow or follow removes that user from the list. The adapter keeps its own
 * reference to the list last given to submitList and removes entries from it directly, signalling
 * each with notifyItemRemoved, then calls checkLoadState so the owner can react, for example to an
 * emptied list. Button taps route as in the followers list: a playmate is asked to confirm first,
 * a followed user is unfollowed at once, anyone else is followed.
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
 * desc   : 我关注的
 */
class IdolAdapter(
    val checkLoadState: () -> Unit
) : LoadingStateAdapter<FollowUserItem>(object : LoadingStateAdapter.PayloadItemCallback<FollowUserItem>() {
    override fun areItemsTheSame(oldItem: FollowUserItem, newItem: FollowUserItem): Boolean {
        return oldItem.targetRid == newItem.targetRid
    }

    override fun areContentsTheSame(oldItem: FollowUserItem, newItem: FollowUserItem): Boolean {
        return oldItem == newItem
    }
}) {
    // The same list object passed to submitList, kept so rows can be removed in place; null until
    // a list is submitted.
    private var items: MutableList<FollowUserItem>? = null

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): LoadingStateViewHolder {
        return IdolViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_follow, parent, false
            )
        )
    }

    override fun submitList(list: MutableList<FollowUserItem>?) {
        super.submitList(list)
        this.items = list
    }

    inner class IdolViewHolder(itemView: View) : LoadingStateViewHolder(itemView),
        View.OnClickListener {
        private val avatarView: AvatarView = itemView.findViewById(R.id.user_header_iv)
        private val nameView: TextView = itemView.findViewById(R.id.user_name_tv)
        private val followButton: TextView = itemView.findViewById(R.id.follow_btn_tv)

        init {
            // The label is set once per holder because bindData never changes it.
            followButton.setText(R.string.hasfollowed)
            followButton.setOnClickListener(this)
        }

        override fun bindData(position: Int) {
            val item = getItem(position) ?: return
            avatarView.setAvatarWithFrame(item.targetHeadIcon, item.targetAvatarFrame)
            nameView.text = item.targetNickname
        }

        override fun onClick(v: View) {
            Tracker.onClick(v)
            if (ClickGuard.isFastClick(v)) return
            val item = getItem(adapterPosition) ?: return
            if (item.playmate()) {
                ConfirmDialog.show(
                    v.context,
                    R.string.unfollow_title, R.string.unfollow_intro,
                    R.string.cancel, R.string.confirm,
                    IdolUnfollowListener(v.context, item, this)
                )
            } else if (item.followed()) {
                FollowStateHelper.unfollow(item.targetRid.toString()) { isFollow: Int ->
                    if (isFollow != -1) removeItem(item)
                }
            } else {
                // A successful follow removes the row as well, the same as an unfollow.
                FollowStateHelper.follow(item.targetRid.toString()) { isFollow: Int ->
                    if (FollowStateHelper.showFollowResultToast(v.context, isFollow)) {
                        removeItem(item)
                    }
                }
            }
        }

        /**
         * 取消关注后，从列表中删除
         */
        private fun removeItem(item: FollowUserItem) {
            // Finds the row with indexOf, which compares with equals, rather than the position at
            // click time, because earlier removals may have shifted indexes while the request ran.
            // An item already gone gives -1 and nothing is removed; checkLoadState runs in every
            // case.
            val currItems = items
            if (currItems != null) {
                val index = currItems.indexOf(item)
                if (index >= 0) {
                    items?.removeAt(index)
                    notifyItemRemoved(index)
                }
            }
            checkLoadState()
        }

        private inner class IdolUnfollowListener(
            private val context: Context,
            private val item: FollowUserItem,
            private val holder: IdolViewHolder
        ) : ConfirmDialog.ConfirmCallback() {
            override fun onLeft() {
                TrackReporter.trackDialogClick(
                    context, "取消关注弹窗", "取消弹窗按钮"
                )
            }

            /**
             * The dialog is reset on a -1 result and confirmed after a successful removal; the
             * confirm tap is tracked immediately.
             */
            override fun onRight(cb: OneEditDialog.ButtonCallback) {
                FollowStateHelper.unfollow(item.targetRid.toString()) { isFollow: Int ->
                    if (isFollow == -1) {
                        cb.onReset()
                    } else {
                        holder.removeItem(item)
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
