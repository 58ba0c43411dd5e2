/*
 * Shows a back-to-top view over a RecyclerView once the list has scrolled past a set number of
 * items, and scrolls to the first item when that view is tapped. Both views are looked up in the
 * activity that holds the list. Scroll events and onHiddenChanged callbacks from an AutoHideHelper
 * subclass both set the top view's visibility.
 */
package com.galtenor.kxqp.community.helper

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.widgets.AutoHideHelper
import com.galtenor.kxqp.community.widgets.ImageViewWrapper
import com.galtenor.kxqp.gs.ui.medal.ContextUtils

class FloatingHelper @JvmOverloads constructor(
        private val rv: RecyclerView,
        private val lifecycleOwner: LifecycleOwner?=null,
        private val topVisibleCount: Int=20
) : View.OnClickListener, LifecycleEventObserver {
    private var floatingController: AutoHideHelper? = null
    private var topView: ImageViewWrapper? = null
    /**
     * This holds the last result of isBeyondTopCount, and it decides whether a hidden-changed
     * callback may show the top view.
     */
    private var floatingVisible = false

    init {
        val activity = ContextUtils.toActivity(rv.context)
        if (activity != null) {
            val view = activity.findViewById<View>(R.id.v_floating)
            if (view != null) {
                // The handler reads helper.topView only when it is called back, so it still sees
                // the view even though topView is assigned just below.
                floatingController = FloatingVisibilityHandler(view, this, rv).enable()
            }
            topView = activity.findViewById(R.id.v_top)
            if (topView != null) {
                rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        this@FloatingHelper.updateVisibility()
                    }
                })
            }
        }
        lifecycleOwner?.lifecycle?.addObserver(this)
    }

    fun setupTopView() {
        topView?.let {
            it.setOnClickListener(this)
            // The top view stays visible only if it already was, the controller reports hidden,
            // and the list is still past the threshold. With no controller this is always false.
            floatingVisible = floatingVisible && (floatingController?.isHidden() == true) && isBeyondTopCount()
            it.visibility = if (floatingVisible) View.VISIBLE else View.GONE
        }
        floatingController?.toggle()
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        if(ClickGuard.isFastClick(v)) return
        when (v) {
            topView -> rv.scrollToPosition(0)
        }
    }

    private fun updateVisibility() {
        floatingVisible = isBeyondTopCount()
        topView?.visibility = if (floatingVisible) View.VISIBLE else View.GONE
    }

    private fun isBeyondTopCount(): Boolean {
        val adapter = rv.adapter
        // Example with topVisibleCount 20: with 50 items, a last laid-out child at position 19
        // gives false and one at position 20 gives true. A list of 20 or fewer items always gives
        // false.
        return if (adapter == null || adapter.itemCount <= topVisibleCount || rv.childCount <= 0) {
            false
        } else {
            val lastPosition = rv.getChildAdapterPosition(rv.getChildAt(rv.childCount - 1))
            lastPosition >= topVisibleCount
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                // This runs only when a LifecycleOwner was passed in.
                topView?.clearListenerIfSame(this)
            }
            else -> Unit
        }
    }

    class FloatingVisibilityHandler(view: View, private val helper: FloatingHelper, rv: RecyclerView) : AutoHideHelper(view, rv) {
        override fun onHiddenChanged(visible: Boolean) {
            // Hiding is always applied. Showing happens only when the scroll check last found the
            // list past the threshold.
            if (helper.floatingVisible || !visible) {
                helper.topView.let {
                    val shouldVisible = if (visible) View.VISIBLE else View.GONE
                    if (it?.visibility != shouldVisible) {
                        it?.visibility = shouldVisible
                    }
                }
            }
        }
    }
}
