/*
 * A ConstraintLayout that inflates the header row of an article comment and fills it from an
 * IArticleHeader: avatar with frame, nickname, publish time, optional title image, level badge,
 * role, tags, like state and an amazing-reply marker. setData stores the header before anything
 * else, and both the avatar click handler and trackParams read that stored header. Avatar clicks
 * open the author's personal home page and report a track event. Like clicks are passed to
 * LikeStateManager. Optional fields that are empty are hidden with GONE.
 */
package com.galtenor.kxqp.community.widgets

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.Trackable
import com.galtenor.kxqp.community.track.BiContent
import com.galtenor.kxqp.community.track.TrackReporter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.CommentTextBuilder
import com.galtenor.kxqp.community.helper.LikeStateManager
import com.galtenor.kxqp.community.listerner.ArticleDataSetter
import com.galtenor.kxqp.community.model.entity.IArticleHeader
import com.galtenor.kxqp.community.model.entity.ILikeState
import com.galtenor.kxqp.community.ui.PersonalHomeActivity
import kotlin.math.min

class ArticleCommentHeaderView@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null)
    : ConstraintLayout(context, attrs),View.OnClickListener, Trackable, ArticleDataSetter {

    private lateinit var vAvatar: AvatarView
    private lateinit var tvName: TextView
    private lateinit var tvTags: TextView
    private lateinit var ivTitle: ImageView
    private lateinit var tvPublishTime: TextView
    private lateinit var tvCommunityRole: TextView
    private lateinit var ivPlanetLevel: ImageView
    private lateinit var vLikeState: ZmLikeStateView
    private lateinit var vAmazingReply: View
    private var header: IArticleHeader? = null

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_article_comment_header, this, true).also {
            vAvatar = it.findViewById(R.id.v_avatar)
            tvName = it.findViewById(R.id.tv_name)
            tvTags = it.findViewById(R.id.v_user_tags)
            ivTitle = it.findViewById(R.id.iv_title)
            tvPublishTime = it.findViewById(R.id.tv_publish_time)
            tvCommunityRole = it.findViewById(R.id.tv_community_role)
            ivPlanetLevel = it.findViewById(R.id.iv_planet_level)
            vLikeState = it.findViewById(R.id.v_like_state)
            vAmazingReply = it.findViewById(R.id.v_amazing_reply)
        }

        vAvatar.setOnClickListener(this)
        // Like toggles go to LikeStateManager.getInstance, which receives this view's context and
        // the state and type reported by the like view.
        vLikeState.setOnClickCallback{ state, type -> LikeStateManager.getInstance(vLikeState.context).like(state,type) }
    }

    override fun <T : IArticleHeader?> setData(header: T) {
        // The header is stored before the null and deleted checks. A deleted header therefore
        // still drives onClick and trackParams, while the child views keep whatever they showed
        // before.
        this.header = header
        if(header != null) {
            if (header.isDeleted) return
            vAvatar.setAvatarWithFrame(header.avatar, header.avatarFrame)
            tvName.text = CommentTextBuilder.getDisplayNickname(context, header.nickname)
            tvPublishTime.text = header.lastModifyTime

            val title = header.userTitle
            if (TextUtils.isEmpty(title)) {
                ivTitle.visibility = View.GONE
            } else {
                ImageLoader.with(context).load(title).into(ivTitle)
                ivTitle.visibility = View.VISIBLE
            }

            setupLevel(header.userLevel)

            val communityRole = header.communityRole
            if (TextUtils.isEmpty(communityRole)) {
                tvCommunityRole.visibility = View.GONE
            } else {
                tvCommunityRole.text = communityRole
                tvCommunityRole.visibility = View.VISIBLE
            }

            val tags = header.userTags
            if (TextUtils.isEmpty(tags)) {
                tvTags.visibility = View.GONE
            } else {
                tvTags.text = tags
                tvTags.visibility = View.VISIBLE
            }

            // A header that does not implement ILikeState passes null to the like view.
            vLikeState.setData((header as? ILikeState))

            vAmazingReply.visibility = if(header.isAmazing) View.VISIBLE else View.GONE

        }
    }


    private fun setupLevel(level: Int) {
        // Levels of 0 or below hide the badge. Higher levels are capped at 20 and the drawable is
        // looked up by name at runtime. For example, level 7 loads ic_planet_level_7 and level 25
        // loads ic_planet_level_20.
        if (level <= 0) {
            ivPlanetLevel.visibility = View.GONE
        } else {
            ivPlanetLevel.setImageResource(
                context.resources.getIdentifier("ic_planet_level_${min(level, 20)}", "drawable", context.packageName)
            )
            ivPlanetLevel.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // Tracker.onClick runs before the fast-click guard, so every tap is reported even when
        // ClickGuard drops it. Clicks made before any header is set do nothing further.
        if (ClickGuard.isFastClick(v)) return
        val header = header ?: return
        when(v) {
            vAvatar -> {
                // Opens PersonalHomeActivity for the header's rid, then reports the user-zone
                // click with the same rid.
                PersonalHomeActivity.start(v.context, header.rid)
                TrackReporter.trackUserZoneClick(v, header.rid)
            }

            else -> {}
        }
    }

    override fun trackParams(params: TrackParams) {
        // Without a header the params are cleared, so no content fields are reported.
        if(header == null) {
            params.clear()
        } else {
            // The stored header must also implement BiContent; otherwise this cast throws
            // ClassCastException.
            TrackReporter.fillContentParams(params, header as BiContent)
        }
    }

}
