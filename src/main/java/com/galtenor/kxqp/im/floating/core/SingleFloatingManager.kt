/*
 * Keeps one floating page view attached to the decor view of whichever activity it was last shown
 * in. showPage and start build a SingleFloatingPage by reflection from a class name, cache it in
 * pagesByName and pass it to attachPageInner. attachPageInner takes down the previous page, adds
 * the new page's view to the activity's decor view, and records the page in currentPage and the
 * decor view in decorViewRef. attachToActivity and detachFromActivity move the current page
 * between activities after short delays, checking the decor view each time. Most methods change
 * views, which Android allows only on the main thread, so showPage and release post themselves
 * there when called from another thread.
 */
package com.galtenor.kxqp.im.floating.core

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.galtenor.kxqp.gs.base.BaseActivity
import com.galtenor.kxqp.gs.base.FixedScaleActivity
import com.galtenor.kxqp.gs.base.GSBaseActivity
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.im.floating.FloatingListener
import com.galtenor.kxqp.im.floating.FloatingToast
import com.galtenor.user.account.ui.destroy.ActivityAccountDestroy
import com.zero.support.app.SupportActivity
import com.zm.floating.core.FloatingRequest
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class SingleFloatingManager {
    companion object FloatingManagerCompanion {
        /**
         * Shared instance; all of the page state below lives in this one object.
         */
        val manager = SingleFloatingManager()

        /**
         * 可供用于开启灵动功能的页面。
         *
         * @param activity 目标页面。
         * @return True 支持悬浮window。False：是不支持悬浮window。
         */
        @JvmStatic
        fun supportsFloating(activity: Activity) : Boolean {
            // An activity that implements FloatingListener is excluded even if it extends one of
            // the listed bases; any other activity must match one of the listed types.
            return activity !is FloatingListener
                    && (activity is BaseActivity
                    || activity is com.galtenor.kxqp.ui.BaseActivity
                    || activity is com.galtenor.kxqp.task.base.BaseActivity<*, *>
                    || activity is GSBaseActivity<*>
                    || activity is com.galtenor.user.account.base.GSBaseActivity<*>
                    || activity is ActivityAccountDestroy
                    || activity is SupportActivity
                    || activity is FixedScaleActivity)
        }
    }

    private val activityViews : ConcurrentHashMap<Activity, View> = ConcurrentHashMap()
    private val classViews : ConcurrentHashMap<Class<SingleFloatingPage>, View> = ConcurrentHashMap()
    /**
     * One cached page per class name, so repeated start calls reuse the same created page and its
     * view.
     */
    private val pagesByName : ConcurrentHashMap<String, SingleFloatingPage> = ConcurrentHashMap(2)

    /**
     * Page whose view was last added; detachPage leaves it set so attachToActivity can re-add it,
     * and only release sets it back to null.
     */
    private var currentPage : SingleFloatingPage? = null
    /**
     * Weak, so the manager does not keep the last activity's view tree alive; detachFromActivity
     * compares an activity's decor view against it.
     */
    private var decorViewRef : WeakReference<ViewGroup>? = null

    fun showPage(activity: Activity, targetClassName: String, intent:Intent?) {
        // Off-main callers are posted through ThreadPool.mainThread, so the request is always
        // built and started on the main thread.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            val request = FloatingRequest()
            request.host = activity
            request.className = targetClassName
            request.intent = intent
            start(request)
        } else {
            ThreadPool.mainThread {
                val request = FloatingRequest()
                request.host = activity
                request.className = targetClassName
                request.intent = intent
                start(request)
            }
        }
    }

    fun start(intent: FloatingRequest) {
        val activity = intent.host
        val className = intent.className

        // Needs both a host and a non-empty class name; otherwise the call does nothing.
        if (activity != null && className != null && !TextUtils.isEmpty(className)) {
            try {
                var page = pagesByName[className]
                if (page == null) {
                    Log.e("SingleFloatingManager", "start: create.", )
                    // Uses the no-argument constructor. An object that is not a SingleFloatingPage
                    // leaves page null, so nothing is attached, and lookup or construction errors
                    // go to the catch below.
                    val pageObj = Class.forName(className).newInstance()
                    if (pageObj is SingleFloatingPage) {
                        page = pageObj
                        val applicationContext = activity.application
                        // The page is created with the application context, not the activity,
                        // because the cached page outlives any single activity.
                        page.performCreate(applicationContext)

                        pagesByName[className] = page
                    }
                }

                if (page != null) {
                    attachPageInner(activity, page, intent.intent)
                }
            } catch (e:Exception) {
                Log.e("SingleFloatingManager", "start ----------------: ${e}", )
                e.printStackTrace()
                Log.e("SingleFloatingManager", "start ----------------: ${e.message}", )
            }
        }
    }

    fun attachToActivity(activity: Activity) {
        Log.e("SingleFloatingManager", "attach: ${currentPage}", )
        if (currentPage != null) {
            val decorView = activity.window.decorView

            // After 300 ms the current page is re-added with its saved params, and 100 ms after
            // that DetachRunnable hides the fake view.
            decorView.postDelayed(object : Runnable {
                override fun run() {
                    currentPage?.let {
                        attachPageInner(activity, it, it.params)
                    }

                    decorView.postDelayed(DetachRunnable(this@SingleFloatingManager, activity), 100)
                }
            }, 300)
        }
    }

    private fun attachPageInner(
        activity: Activity,
        page: SingleFloatingPage,
        intent: Intent?
    ) {
        // Unsupported activities still receive the view, but as GONE, so the page keeps its host
        // and params bookkeeping.
        val visibility = if (supportsFloating(activity)) View.VISIBLE else View.GONE

        val pageView = page.view
        if (pageView.visibility != visibility) {
            pageView.visibility = visibility
        }

        val newDecorView = activity.window.decorView as ViewGroup
        val pageViewParent = pageView.parent
        if (pageViewParent != null) {
            // pageView已添加。这些情况出现则表示有什么不对的位置了。
            if (pageViewParent == newDecorView) {
                // Already in this decor view: only the params are refreshed, and host, currentPage
                // and decorViewRef stay unchanged.
                page.params = intent
                Log.e("SingleFloatingManager", "addViewInner: " + page + " already added.")
                return
            } else {
                // The view is still in another activity's decor view, so the current page is taken
                // down before moving it.
                detachPage()
            }
        } else if (currentPage !== page) {
            // Not attached anywhere, but a different page is current, so the old one is removed to
            // keep a single floating page on screen.
            detachPage()
        }

        decorViewRef = WeakReference(newDecorView)
        page.host = activity
        page.params = intent

        addViewInner(page)
    }

    private fun addViewInner(page: SingleFloatingPage) {
        val view = page.view
        val viewParent = view.parent
        // A view can have only one parent and addView would throw, so an attached view is left
        // where it is.
        if (viewParent != null) {
            Log.e("SingleFloatingManager", "addView has parent: ${view.parent}", )
            return
        }
        // Fills the whole decor view; a cleared weak reference skips the add, but onResume and
        // currentPage below still run.
        decorViewRef?.get()?.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        Log.e("SingleFloatingManager", "addViewInner: ${page}", )
        page.onResume()

        currentPage = page
    }

    /**
     * Returns early unless this activity's decor view holds the page. The same check runs again
     * after 200 ms, because another activity may have attached the page in the meantime, and then
     * the page must stay.
     */
    fun detachFromActivity(activity: Activity) {
        if (currentPage == null) {
            Log.e("SingleFloatingManager", "detach: no floating.", )
            return
        }

        val view = activity.window.decorView
        if (view != decorViewRef?.get()){
            Log.e("SingleFloatingManager", "detach: not the same decorView.", )
            return
        }

        view.postDelayed(object : Runnable {
            override fun run() {
                if (currentPage == null) {
                    Log.e("SingleFloatingManager", "detach: no floating.", )
                    return
                }
                val currentDecorView = activity.window.decorView
                if (currentDecorView != decorViewRef?.get()) {
                    Log.e("SingleFloatingManager", "detach: not the same decorView.", )
                    return
                }

                detachPage()
            }
        }, 200)
    }

    /**
     * Removes the view and forgets the decor view but keeps currentPage, so attachToActivity can
     * still restore it.
     */
    fun clear() {
        detachPage()

        decorViewRef?.clear()
        decorViewRef = null
    }

    /**
     * Works only while the current page's view has a ViewGroup parent, so a second call does
     * nothing. It clears the host, removes the view and calls onPause, which by default calls
     * onDestroy.
     */
    private fun detachPage() {
        currentPage?.let {
            val view = it.view
            val viewParent = view.parent
            if (viewParent is ViewGroup) {
                Log.e("SingleFloatingManager", "detachInner: ${currentPage}", )
                it.host = null
                viewParent.removeView(view)

                it.onPause()
            }
        }
    }

    /**
     * Unlike clear, this also drops currentPage, so a later attachToActivity has nothing to
     * restore.
     */
    fun release() {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            clear()
            currentPage = null
        } else {
            ThreadPool.mainThread {
                clear()
                currentPage = null
            }
        }
    }

    /**
     * Unsupported activities dismiss the toast instead. A negative offset on either axis skips
     * showing: (-1, 40) shows nothing, while the default (0, 0) shows at the corner.
     */
    fun addFakeView(activity: Activity, isInitFloating:Boolean = false) {
        if (!supportsFloating(activity)) {
            FloatingToast.dismiss()
            return
        }

        val page = currentPage ?: return
        val offset = IntArray(2)
        val x = page.fakeViewOffsetX
        val y = page.fakeViewOffsetY
        offset [0] = x
        offset [1] = y
        Log.e("SingleFloatingManager", "addFake: location.${offset[0]} ${offset[1]}", )
        if (offset[0] >= 0 && offset[1] >= 0) {
            FloatingToast.show(activity, page, offset[0], offset[1])
        }
    }

    fun removeFakeView(activity: Activity) {
        FloatingToast.hide(activity)
    }
}
