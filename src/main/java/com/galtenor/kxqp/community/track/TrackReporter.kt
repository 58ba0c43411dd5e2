/*
 * Builds and sends analytics events through ViewTracker. Each public method resolves a View to
 * attach the event to: an activity's decor view, a fragment's root view, or a view passed in. It
 * fills a TrackParams with content, comment, complaint, target or send-result fields through the
 * fill helpers. Every method returns silently when its view, activity or required data is null.
 * Send events are paired: a start event before content is sent and an end event carrying success
 * or the failure reason.
 */
package com.galtenor.kxqp.community.track

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.community.helper.CommunityConfigHelper
import com.galtenor.kxqp.community.helper.CommunityTrackHelper
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.model.entity.AppComment
import com.galtenor.kxqp.community.model.entity.Article
import com.galtenor.kxqp.community.model.entity.ArticleComment
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply
import com.galtenor.kxqp.community.model.entity.SendContentResult
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.util.NumberUtil
import com.zero.support.core.AppContext

object TrackReporter {

    /**
     * One instance each, built when the object is initialised and shared by every caller.
     */
    @JvmStatic
    val article: Article = Article()

    @JvmStatic
    val articleComment: ArticleComment = ArticleComment()

    @JvmStatic
    val articleReply: ArticleCommentReply = ArticleCommentReply()

    /**
     * Non-positive ids yield null. For example, 42 becomes "posts_42"; the two keys below follow
     * the same rule.
     */
    @JvmStatic
    fun buildPostsKey(postId: Int): String? {
        if (postId <= 0) return  null
        return "posts_$postId"
    }

    @JvmStatic
    fun buildPostCommentKey(commentId: Int): String? {
        if (commentId <= 0) return  null
        return "posts_comment_$commentId"
    }

    @JvmStatic
    fun buildCommunityKey(communityId: Int): String? {
        if (communityId <= 0) return  null
        return "community_$communityId"
    }

    @JvmStatic
    fun trackUserZoneClick(v: View, rid: Int) {
        ViewTracker.trackClick(
            v,
            "用户区域",
            if (
                CommunityTrackHelper.isDifferentChannel(
                    AppContext.getApplication(), rid
                )
            ) "进入他人个人主页" else "进入自己个人主页"
        )
    }

    @JvmStatic
    fun trackActionButton(v: View, action: Int) {
        // Action 3, for example, is tracked as element "取消点赞按钮" with description "取消点赞".
        val actionName = getLikeActionName(action)
        ViewTracker.trackClick(v, "${actionName}按钮", actionName)
    }

    @JvmStatic
    fun trackFragmentButton(fragment: Fragment?, extra: String? = null) {
        findFragmentView(fragment)?.let {
            ViewTracker.trackClick(it, extra + "按钮")
        }
    }

    /**
     * 点击
     */
    @JvmStatic
    @JvmOverloads
    fun trackButtonClick(
        context: Context?,
        btnName: String,
        desc: String? = null,
        rid: String? = null
    ) {
        // Needs an activity behind the context and its decor view, else returns. A content id is
        // attached only when rid is non-empty.
        val activity = ActivityUtils.toActivity(context)
        (activity?.let(::findDecorView) ?: return).let {
            val trackParams = if (rid.isNullOrEmpty()) null else {
                TrackParams.create().apply {
                    setContentId(rid)
                }
            }
            ViewTracker.trackClick(it, btnName, desc, trackParams)
        }
    }

    /**
     * 点击
     */
    @JvmStatic
    @JvmOverloads
    fun trackDialogClick(context: Context?, dialogName: String, btnName: String, desc: String? = null) {
        val activity = ActivityUtils.toActivity(context) ?: return
        val decorView = findDecorView(activity)?: return
        // Dialog clicks are recorded on the host activity's decor view, tagged with the dialog
        // name and page type "弹窗".
        val pairParams = TrackParams.create().apply {
            setDialogName(dialogName)
            setPageType("弹窗")
        }
        ViewTracker.trackClick(decorView, btnName, desc, pairParams)
    }

    @JvmStatic
    fun trackContentView(view: View?, content: BiContent?) {
        if (view == null || content == null) return
        val params = TrackParams.create().apply {
            sendStart()
        }
        // Position -1 means no position field is set.
        fillContentParams(params, content, -1)
        fillArticleFlag(params, content)
        ViewTracker.trackSendContent(view, params)
    }

    @JvmStatic
    fun trackContentResult(
        view: View?, content: BiContent?,
        result: SendContentResult?
    ) {
        // content may be null here; only the result is required, and fillContentParams then skips
        // the content fields.
        if (view == null || result == null) return
        val params = TrackParams.create().apply {
            sendEnd()
        }
        fillContentParams(params, content, -1)
        fillResultParams(params, result)
        fillArticleFlag(params, content)
        ViewTracker.trackSendContent(view, params)
    }

    @JvmStatic
    fun trackView(view: View?) {
        if (view == null) return
        val params = TrackParams.create().apply {
            sendStart()
        }
        // Same start event as trackContentView but without content fields; trackResult below is
        // the matching end event.
        ViewTracker.trackSendContent(view, params)
    }

    @JvmStatic
    fun trackResult(
        view: View?,
        result: SendContentResult?
    ) {
        if (view == null || result == null) return
        val params = TrackParams.create().apply {
            sendEnd()
        }
        fillResultParams(params, result)
        ViewTracker.trackSendContent(view, params)
    }

    @JvmStatic
    fun trackFragmentExposure(fragment: Fragment?) {
        // Does nothing if the fragment has no view yet.
        findFragmentView(fragment)?.let(ViewTracker::trackPageOpenDefault)
    }

    @JvmStatic
    fun findRootView(owner: LifecycleOwner?): View? {
        // Any owner other than an Activity or Fragment has no root view.
        when {
            owner is Activity -> {
                return findDecorView(owner)
            }

            owner is Fragment -> {
                return findFragmentView(owner)
            }
        }
        return null
    }

    @JvmStatic
    fun findDecorView(activity: Activity?): View? {
        return activity?.window?.decorView
    }

    @JvmStatic
    fun findFragmentView(fragment: Fragment?): View? {
        return fragment?.view
    }

    @JvmStatic
    @JvmOverloads
    fun fillContentParams(params: TrackParams, content: BiContent?, position: Int = -1) {
        if (content == null) return
        // position is zero-based in and one-based out: 0 is reported as 1. Negative values leave
        // position unset.
        if (position >= 0) {
            params.setPosition(position + 1)
        }
        params.setContentId(content.biContentId)
        params.setContentType(content.contentType)
        params.setDataType(content.dataType)
        if (content is AppComment) {
            fillCommentParams(params, content)
        }
    }

    private fun fillCommentParams(params: TrackParams, comment: AppComment?) {
        if (comment == null) return
        params.setGamePackageName(comment.pkgName)
        // pkgName fills both package fields. The version fields are set only when appInfo is
        // present.
        params.setPackageName(comment.pkgName)
        comment.appInfo?.let {
            params.setAppUpdateTime(it.appUpdateTime)
            params.setAppVersionCode(it.serverVc.toString())
        }
    }

    @JvmStatic
    fun fillComplainParams(params: TrackParams, complain: BiComplain?, desc: String?) {
        if (complain == null) return
        params.setContentId(complain.biContentId)
        // The content type gets the suffix 举报. An unmapped complaint type is reported as "未知".
        params.setContentType("${complain.contentType}举报")
        params.setComplainDesc(desc)
        params.setComplainType(getComplainTypeName(complain.complainType))
        fillTargetParams(params, complain)
    }

    @JvmStatic
    fun fillTargetParams(params: TrackParams, target: BiTarget?) {
        target ?: return
        // isSelf is true when UserPreferenceHelper finds the parsed target rid is not a different
        // user from the current one.
        val isSelf = !UserPreferenceHelper.isDifferentUser(
            AppContext.getApplication(),
            NumberUtil.parseInt(target.getTargetRid())
        )
        params.setIsSelf(isSelf)
        params.setTargetRid(target.getTargetRid())
        params.setTargetNickname(target.getTargetNickname())
    }

    private fun fillResultParams(params: TrackParams, result: SendContentResult?) {
        result ?: return
        // A failure also carries its reason; a success carries only the flag.
        if (result.success) {
            params.setSendSuccess()
        } else {
            params.setSendFailure()
            params.setFailureReason(result.failureReason)
        }
    }

    private fun fillArticleFlag(params: TrackParams, trackContent: BiContent?) {
        if (trackContent == null) return
        // Only Article content gets the flag, and only when an Application is available. The flag
        // is "否" when the community config is enabled and "是" otherwise.
        if (trackContent is Article) {
            AppContext.getApplication()?.let {
                val config = CommunityConfigHelper.getInstance(it)
                params.setArticleFlag(if (config.isEnabled()) "否" else "是")
            }
        }
    }

    /**
     * 点赞/踩
     */
    private fun getLikeActionName(action: Int) = when (action) {
        // Codes 1–4 map to like, dislike and their undo actions. Any other code falls back to the
        // combined name.
        1 -> "点赞"
        2 -> "点踩"
        3 -> "取消点赞"
        4 -> "取消点踩"
        else -> "点赞/踩"
    }

    private fun getComplainTypeName(type: Int): String {
        // Type names come from BiComplain.typeMap.
        return BiComplain.typeMap[type] ?: "未知"
    }
}
