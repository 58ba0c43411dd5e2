/*
 * Shows one community activity as a card with an optional icon, title and text, fades it in, and
 * hides it again after 30 seconds or when tapped. Tapping opens the activity's URL. `bindActivity`
 * must run first, because it sets the `activity` field that `onClick` and `onAttachedToWindow`
 * read. Every timer goes through one main-thread handler, and bind, attach, detach and click all
 * clear it. Each bound id is saved to preferences, so `hasNewActivity` can later tell whether a
 * given id differs from the last one shown.
 */
package com.galtenor.kxqp.community.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.CommunityWebHelper
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.model.entity.Activities
import com.mibelor.glide.ImageLoader

class CommunityActivityView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CardView(context, attrs), View.OnClickListener {
    /**
     * Every pending callback on this handler is dropped by removeCallbacksAndMessages(null), so
     * there is at most one auto-hide timer at a time.
     */
    private val mainHandler by lazy(mode = LazyThreadSafetyMode.NONE) {
        Handler(Looper.getMainLooper())
    }
    /**
     * Stays null until a bind that has at least one non-blank field.
     */
    private var activity: Activities? = null
    private val iconView: ImageView
    private val titleView: TextView
    private val contentView: TextView

    init {
        View.inflate(context, R.layout.view_community_activity, this)
        iconView = findViewById(R.id.iv_ca_icon)
        titleView = findViewById(R.id.tv_ca_title)
        contentView = findViewById(R.id.tv_ca_desc)
        setOnClickListener(this)
    }

    fun bindActivity(data: Activities) {
        // Null and blank both count as absent; for example, a title of "  " gives false.
        val showIcon = data.img?.run { isBlank().not() } ?: false
        val showTitle = data.title?.run { isBlank().not() } ?: false
        val showContent = data.content?.run { isBlank().not() } ?: false

        // When all three fields are absent, nothing changes, so the previous data, timer and
        // visibility remain.
        if (!showIcon && !showTitle && !showContent) {
            return
        }

        activity = data

        if (showIcon) {
            iconView.visibility = View.VISIBLE
            ImageLoader.with(context).load(data.img).placeholder(R.drawable.default_banner_ic).into(iconView)
        } else {
            iconView.visibility = View.GONE
        }

        if (showTitle) {
            titleView.visibility = View.VISIBLE
            titleView.text = data.title
        } else {
            titleView.visibility = View.GONE
        }

        if (showContent) {
            contentView.visibility = View.VISIBLE
            contentView.text = data.content
        } else {
            contentView.visibility = View.GONE
        }

        visibility = View.VISIBLE
        // If a fade-out is still running, starting this alpha animation cancels it, and that
        // fade-out's listener then skips setting the view to GONE.
        animate().alpha(1f).start()

        // Every bind restarts the full 30 second count.
        scheduleAutoHide()

        // After this, hasNewActivity returns false for this same id.
        ActivityIdStore.writeActivityIdFrom(context, data.id)
    }

    /** 自动消失的定时器 */
    fun scheduleAutoHide() {
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.postDelayed({
            hideWithAnimation()
        }, 30_000)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Detaching cleared the timer, so a reattached visible card gets a fresh 30 seconds.
        if (activity != null && visibility == View.VISIBLE) {
            scheduleAutoHide()
        }
    }

    override fun onDetachedFromWindow() {
        // Keeps the hide callback from firing after the view has left the window.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // Repeated fast taps are ignored, so the URL does not open twice.
        if (ClickGuard.isFastClick(v)) {
            return
        }
        CommunityWebHelper.openUrl(context, activity?.url)
        // Drops the pending timer so the card is not hidden a second time.
        mainHandler.removeCallbacksAndMessages(null)
        hideWithAnimation()
    }

    fun hideWithAnimation() {
        animate().alpha(0f).setListener(object : AnimatorListenerAdapter() {
            private var cancelled = false

            override fun onAnimationCancel(animation: Animator?) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator?) {
                // A cancelled fade-out leaves the view VISIBLE; only a finished fade sets it to
                // GONE.
                if (!cancelled) {
                    visibility = View.GONE
                }
                // The animator keeps its listener until it is cleared, so without this a later
                // fade-in would run this callback.
                animate().setListener(null)
            }
        }).start()
    }

    /**
     * 储存与活动有关的数据
     */
    companion object ActivityIdStore {
        /**
         * Only bindActivity calls this, which overwrites the single stored id each time.
         */
        private fun writeActivityIdFrom(context: Context, id: Int) {
            UserPreferenceHelper.getPreferences(context, "sp_community_activity")
                .edit()
                .putInt("key_id", id)
                .apply()
        }

        @JvmStatic
        fun hasNewActivity(context: Context, id: Int): Boolean {
            val sp = UserPreferenceHelper.getPreferences(context, "sp_community_activity")
            // With nothing stored yet the default is 0. For example, a stored 5 and a passed 7
            // give true, and a passed 5 gives false.
            val storeId = sp.getInt("key_id", 0)
            return (storeId != id)
        }
    }
}
