/*
 * Base for a floating page that is a plain view added inside an activity rather than a window.
 * performCreate sets the context, calls onCreate, wraps the view returned by onCreateView in a
 * SingleFloatingViewWrapper, adds it, and then calls onViewCreated. view, leftSpace and topSpace
 * read that lateinit wrapper, so using them before performCreate has set it throws. The manager
 * sets host and params while the page is attached.
 */
package com.galtenor.kxqp.im.floating.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup

/**
 * 仅仅用于view.不是window。
 */
abstract class SingleFloatingPage : FloatingViewCallback {
    companion object {
        private const val TAG = "SingleFloatingView"
    }

    private lateinit var vRoot : SingleFloatingViewWrapper
    private lateinit var vContent : View

    protected var context : Context? = null
    var host : Activity? = null
    var params : Intent? = null

    open val view :View
        get() = vRoot

    open val fakeView : View?
        get() = null
    open val fakeViewOffsetX : Int
        get() = 0
    open val fakeViewOffsetY : Int
        get() = 0

    open fun onCreate(context: Context) {}
    open fun updateFakeView(container:View) {}
    open fun onResume() {}
    /**
     * By default pausing also destroys, so a page that the manager detaches is torn down unless a
     * subclass overrides this.
     */
    open fun onPause() { onDestroy() }
    open fun onDestroy() {}

    protected val leftSpace : Int
        get() = vRoot.leftSpace

    protected val topSpace : Int
        get() = vRoot.topSpace

    fun performCreate(context: Context) {
        try {
            this.context = context
            onCreate(context)

            vRoot = SingleFloatingViewWrapper(context)
            vContent = onCreateView(context, vRoot)
            vRoot.addView(vContent)

            onViewCreated(vRoot)
        } catch(e : Exception) {
            Log.e(TAG, "performCreate: ----------------: ${this.javaClass.name}", )
            e.printStackTrace()
            Log.e(TAG, "performCreate: ----------------: ${e}", )
        }
    }
}
