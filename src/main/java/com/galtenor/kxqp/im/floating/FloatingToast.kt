/*
 * Shows a page's placeholder view as a long toast without animation at a given screen position,
 * and hides or dismisses it later. Every view change is posted to one background handler thread,
 * so these changes run in the order they were posted. That thread shares the shown flag, fakeView
 * and the weak activity link with the callers. hide acts only for the activity last passed to
 * show, while dismiss clears that link and drops any queued work.
 */
package com.galtenor.kxqp.im.floating

import android.app.Activity
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.galtenor.kxqp.im.floating.core.SingleFloatingPage
import java.lang.ref.WeakReference

object FloatingToast {

    /**
     * A dedicated, already started thread supplies the looper, so posted tasks run on it one at a
     * time.
     */
    private val handler = Handler(HandlerThread("toast").apply {
        start()
    }.looper)
    private var shown = false
    private var fakeView: View? = null
    private var activityRef: WeakReference<Activity>? = null

    @JvmStatic
    fun show(activity: Activity, page: SingleFloatingPage, x: Int, y: Int) {
        activityRef = WeakReference(activity)
        handler.post {
            showOnHandler(page, activity, x, y)
        }
    }

    private fun showOnHandler(page: SingleFloatingPage, activity: Activity, x: Int, y: Int) {
        // If the toast is already showing and its view is still attached, the view is made visible
        // again and no new toast is created.
        if (shown && fakeView?.parent != null) {
            fakeView?.visibility = View.VISIBLE
            return
        }
        shown = true
        if (fakeView == null) {
            fakeView = page.fakeView
        } else {
            if (fakeView?.parent != null) {
                fakeView?.visibility = View.VISIBLE
                return
            }
            // The earlier view is reused and refreshed from the new page, but only after it is no
            // longer attached.
            page.updateFakeView(fakeView!!)
        }
        Toast(activity.application).apply {
            clearToastAnimation(this)
            // With START|TOP gravity, x and y are offsets from the top-left corner.
            setGravity(Gravity.START or Gravity.TOP, x, y)
            duration = Toast.LENGTH_LONG
            view = fakeView
            show()
        }
    }

    @JvmStatic
    fun hide(activity: Activity) {
        // This does nothing unless activity is the one last shown; a reference that has been
        // collected reads as null and also fails the check.
        if (activityRef?.get() == activity) {
            shown = false
            handler.post {
                hideIfCurrent(activity)
            }
        }
    }

    private fun hideIfCurrent(activity: Activity) {
        if (activityRef?.get() == activity) {
            fakeView?.visibility = View.INVISIBLE
        }
    }

    @JvmStatic
    fun dismiss() {
        // Removing all pending callbacks first cancels any queued show or hide, so the hide posted
        // next is the only work left.
        if (shown || activityRef != null) {
            activityRef = null
            handler.removeCallbacksAndMessages(null)
            handler.post {
                hideFakeView()
            }
        }
    }

    private fun hideFakeView() {
        shown = false
        fakeView?.visibility = View.INVISIBLE
    }

    @JvmStatic
    fun clearToastAnimation(toast: Toast) {
        try {
            // 获取mTN字段
            val mTNField = toast.javaClass.getDeclaredField("mTN")
            mTNField.isAccessible = true
            // 获取mTN对象,即TN对象
            val mTn = mTNField.get(toast)
            mTn?.let {
                // 获取mTN对象中的成员mParams
                val mParamsField = mTn.javaClass.getDeclaredField("mParams")
                mParamsField.isAccessible = true
                // 对mParams重新赋值，去掉windowAnimations
                (mParamsField.get(mTn) as? WindowManager.LayoutParams)?.let {
                    Log.e("ToastHelper", "clearAnim: ")
                    it.windowAnimations = 0
                }
            }
        } catch (e: Exception) {
            // Any reflection failure, such as a missing field, is only logged, and the toast then
            // keeps its default animation.
            Log.e("ToastHelper", "clearAnim: ${e.message}")
            e.printStackTrace()
        }

    }

}
