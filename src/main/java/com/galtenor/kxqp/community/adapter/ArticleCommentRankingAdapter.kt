/*
 * Shows a ranked list of comment replies, each row with a rank badge, author avatar and name, a
 * follow button, tags or publish time, the reply text and images, and the quoted article. The
 * adapter gives LoadingStateAdapter a diff callback that leaves identity and content checks to the
 * entity itself. Each CommentRankingViewHolder keeps its bound entity in currentReply: bindData
 * sets it first, and onClick, trackParams and the follow-result callback read it later. Follow
 * state flows from the entity to the button through bindFollowState and applyFollowState, and each
 * applied state is written back onto the entity. One onClick serves the row, avatar and follow
 * button and tells them apart by reference.
 */
package com.galtenor.kxqp.community.adapter

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.track.TrackReporter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.CommentTextBuilder
import com.galtenor.kxqp.community.helper.FollowStateHelper
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.model.entity.ArticleReplyWithFollowState
import com.galtenor.kxqp.community.model.entity.IFollowState
import com.galtenor.kxqp.community.ui.ArticleDetailActivity
import com.galtenor.kxqp.community.ui.PersonalHomeActivity
import com.galtenor.kxqp.community.widgets.ArticleImgView
import com.galtenor.kxqp.community.widgets.AvatarView

/**
 * 神评上榜
 */
class ArticleCommentRankingAdapter :
    LoadingStateAdapter<ArticleReplyWithFollowState>(object :
        LoadingStateAdapter.PayloadItemCallback<ArticleReplyWithFollowState>() {

        /**
         * Identity check for diffing, left to the entity's own areItemsTheSame.
         */
        override fun areItemsTheSame(
            oldItem: ArticleReplyWithFollowState,
            newItem: ArticleReplyWithFollowState
        ): Boolean {
            return oldItem.areItemsTheSame(newItem)
        }

        /**
         * When this returns false the row is rebound with the new entity.
         */
        override fun areContentsTheSame(
            oldItem: ArticleReplyWithFollowState,
            newItem: ArticleReplyWithFollowState
        ): Boolean {
            return oldItem.areContentsTheSame(newItem)
        }
    }) {

    // Every data row uses the same layout whatever the viewType is, wrapped in a
    // CommentRankingViewHolder.
    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): LoadingStateViewHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_amazing_article_comment, parent, false)
        return CommentRankingViewHolder(itemView)
    }

    /**
     * 评论item的View
     */
    inner class CommentRankingViewHolder(itemView: View) : LoadingStateViewHolder(itemView),
        View.OnClickListener, Trackable {
        private val rankingView: TextView
        private val avatarView: AvatarView
        private val nameView: TextView
        private val followView: TextView
        private val userTagsView: TextView
        private val publishTimeView: TextView
        private val communityView: TextView
        private val contentView: TextView
        private val quoteDividerView: View
        private val titleView: TextView
        private val quoteView: TextView
        private val articleImageView: ImageView
        private val amazingReplyView: View
        private val imageGroupView: ArticleImgView
        /**
         * Entity from the last bindData call; it is null before the first bind or when getItem
         * returned null, and then clicks are ignored and tracking params are cleared.
         */
        private var currentReply: ArticleReplyWithFollowState? = null

        init {
            rankingView = itemView.findViewById(R.id.tv_ranking)
            avatarView = itemView.findViewById(R.id.v_avatar)
            nameView = itemView.findViewById(R.id.tv_name)
            followView = itemView.findViewById(R.id.tv_follow_state)
            publishTimeView = itemView.findViewById(R.id.tv_publish_time)
            userTagsView = itemView.findViewById(R.id.v_user_tags)
            communityView = itemView.findViewById(R.id.tv_community)
            contentView = itemView.findViewById(R.id.tv_content)
            quoteDividerView = itemView.findViewById(R.id.v_quote)
            titleView = itemView.findViewById(R.id.tv_title)
            quoteView = itemView.findViewById(R.id.tv_quote)
            articleImageView = itemView.findViewById(R.id.iv_article)
            amazingReplyView = itemView.findViewById(R.id.v_amazing_reply)
            imageGroupView = itemView.findViewById(R.id.vg_img)
            //文本中的ClickableSpan由LinkMovementMethod处理
            contentView.movementMethod = LinkMovementMethod.getInstance()
            quoteView.movementMethod = LinkMovementMethod.getInstance()
            // The holder is the single click listener for the row, the avatar and the follow
            // button; onClick picks the action by comparing the clicked view by reference.
            itemView.setOnClickListener(this)
            avatarView.setOnClickListener(this)
            followView.setOnClickListener(this)
            // Registers this holder as the tracking-params provider for the row view, so
            // trackParams fills params from whatever reply is bound when they are requested.
            ViewTracker.setParamsProvider(itemView, this)
        }

        override fun bindData(position: Int) {
            val item = getItem(position)
            // Assigned before the null check, so a null item clears the previous reply instead of
            // leaving a stale one for clicks and tracking.
            currentReply = item
            item ?: return
            val ctx = itemView.context
            // Ranks are 1-based: position 0 shows as rank 1, and position 4 shows as the text "5".
            showRanking(position + 1)
            avatarView.setAvatarWithFrame(item.avatar, item.avatarFrame)
            nameView.text = CommentTextBuilder.getDisplayNickname(ctx, item.nickname)
            bindFollowState(item)
            val userTags = item.userTags
            userTagsView.text = userTags
            // When user tags are present they take the place of both the publish time and the
            // community; without tags, the time is shown and the community appears only when it is
            // non-empty.
            if (userTags.isNullOrBlank()) {
                userTagsView.visibility = View.GONE
                publishTimeView.text = item.lastModifyTime
                publishTimeView.visibility = View.VISIBLE
                val commentCommunity = item.community
                communityView.text = commentCommunity
                communityView.visibility =
                    if (commentCommunity.isNullOrEmpty()) View.GONE else View.VISIBLE
            } else {
                publishTimeView.visibility = View.GONE
                communityView.visibility = View.GONE
                userTagsView.visibility = View.VISIBLE
            }
            val content = item.getContent(itemView.context)
            contentView.text = content
            contentView.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
            val imageList = item.imgList
            // Visibility is set in both branches because recycled holders keep the state of the
            // previous row.
            if (imageList.isNullOrEmpty()) {
                imageGroupView.visibility = View.GONE
            } else {
                // The full list is handed over, with its size as the image count.
                imageGroupView.setImages(imageList, imageList.size)
                imageGroupView.visibility = View.VISIBLE
            }
            val articleImg = item.articleImg
            if (articleImg.isNullOrEmpty()) {
                articleImageView.visibility = View.GONE
            } else {
                ImageLoader.with(itemView.context)
                    .load(articleImg)
                    .into(articleImageView)
                articleImageView.visibility = View.VISIBLE
            }
            val title = item.title
            val quote = item.quote
            // The divider is hidden only when title and quote are both empty; if either one is
            // present, the divider shows and each text view shows only when its own text is
            // non-empty.
            if (title.isNullOrEmpty() && quote.isNullOrEmpty()) {
                quoteDividerView.visibility = View.GONE
            } else {
                titleView.text = title
                titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
                quoteView.text = quote
                quoteView.visibility = if (quote.isNullOrEmpty()) View.GONE else View.VISIBLE
                quoteDividerView.visibility = View.VISIBLE
            }
            // Shown only for replies whose isAmazing flag is set.
            amazingReplyView.visibility = if (item.isAmazing) View.VISIBLE else View.GONE
        }

        /**
         * 展示排行榜名次
         */
        private fun showRanking(ranking: Int) {
            // bindData passes position + 1, so this branch is not reached for valid positions.
            if (ranking <= 0) {
                rankingView.visibility = View.GONE
            } else {
                // Ranks 1 to 3 get badge drawables with empty text; from 4 up the number is shown
                // as text and the background is cleared, so a badge from a recycled row does not
                // linger.
                when (ranking) {
                    1 -> {
                        rankingView.text = ""
                        rankingView.setBackgroundResource(R.drawable.ic_community_ranking_one)
                    }
                    2 -> {
                        rankingView.text = ""
                        rankingView.setBackgroundResource(R.drawable.ic_community_ranking_two)
                    }
                    3 -> {
                        rankingView.text = ""
                        rankingView.setBackgroundResource(R.drawable.ic_community_ranking_three)
                    }
                    else -> {
                        rankingView.text = "$ranking"
                        rankingView.background = null
                    }
                }
                rankingView.visibility = View.VISIBLE
            }
        }

        /**
         * 绑定关注状态
         * @param state 关注状态实体
         */
        private fun bindFollowState(state: IFollowState) {
            //标识的是用户自己，不显示关注按钮
            if (UserPreferenceHelper.getUserId(itemView.context) == state.rid) {
                // The reply is the current user's own, so there is nothing to follow.
                followView.visibility = View.GONE
                return
            }
            followView.visibility = View.VISIBLE
            applyFollowState(state.followState)
        }

        /**
         * 应用关注状态（更新UI）
         * @param followState 关注状态码
         */
        private fun applyFollowState(followState: Int) {
            // Codes 0, 1 and 2 set the button text and colour; any other code hides the button.
            // bindFollowState makes it visible again on the next bind.
            when (followState) {
                0 -> {
                    followView.setText(R.string.community_join)
                    followView.setTextColor(0xff333333.toInt())
                }
                1 -> {
                    followView.setText(R.string.greet)
                    followView.setTextColor(0xff999999.toInt())
                }
                2 -> {
                    followView.setText(R.string.msgsnd)
                    followView.setTextColor(0xff999999.toInt())
                }
                else -> followView.visibility = View.GONE
            }
            //将状态保存到实体对象中
            currentReply?.followState = followState
        }

        override fun onClick(v: View) {
            // Reported before any early return, so clicks that are then dropped are still
            // recorded.
            Tracker.onClick(v)
            val reply = currentReply ?: return
            // When ClickGuard.isFastClick reports true for this view, the click is dropped.
            if (ClickGuard.isFastClick(v)) return
            if (v === avatarView) {
                PersonalHomeActivity.start(v.context, reply.rid)
                //埋点
                TrackReporter.trackUserZoneClick(v, reply.rid)
            } else if (v === followView) {
                // The request uses the reply captured at click time; the holder may be rebound to
                // another reply before the result arrives.
                FollowStateHelper.onFollowClick(itemView.context, reply,
                    object : FollowStateHelper.SessionResultCallback(reply.rid) {
                        override fun handleResult(followState: Int) {
                            // The new state is applied only when the reply this holder is bound
                            // to now has the rid the request was made for.
                            if (currentReply?.rid == resultCode) {
                                applyFollowState(followState)
                            }
                        }
                    })
            } else if (v === itemView) {
                // Tapping anywhere else on the row opens the article by the reply's pid.
                ArticleDetailActivity.start(v.context, reply.pid)
            }
        }

        /**
         * With nothing bound the params are cleared; otherwise they are filled from the bound
         * reply and the holder's current adapter position.
         */
        override fun trackParams(params: TrackParams) {
            val item = currentReply
            if (item == null) {
                params.clear()
            } else {
                TrackReporter.fillContentParams(params, item, adapterPosition)
            }
        }
    }
}
