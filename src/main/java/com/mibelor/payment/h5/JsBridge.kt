/*
 * Gives the payment WebView's JavaScript access to user info, the token and closing the page.
 * Every lookup is passed to UserInfoProviderHolder, which returns an empty string when no provider
 * is set.
 */
package com.mibelor.payment.h5

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.webkit.JavascriptInterface

class JsBridge(private val mContext: Context) : UserInfoProvider {

    companion object ActivityHelper {
        @JvmStatic
        fun findActivity(context: Context?): Activity? {
            // Unwraps ContextWrapper base contexts recursively until it finds an Activity. A null
            // context, or a chain with no Activity in it, returns null.
            if (context == null) return null
            if (context is Activity) return context
            if (context is ContextWrapper) {
                return findActivity(context.baseContext)
            }
            return null
        }

        @JvmStatic
        fun isActivityAlive(activity: Activity?): Boolean {
            return activity != null && !activity.isFinishing && !activity.isDestroyed
        }
    }

    @JavascriptInterface
    override fun getUserInfo(context: Context): String {
        return UserInfoProviderHolder.getUserInfo(context)
    }

    @JavascriptInterface
    override fun getToken(context: Context): String {
        return UserInfoProviderHolder.getToken(context)
    }

    /**
     * The no-argument variants use the context given at construction, because a JavaScript call
     * can only pass plain values.
     */
    @JavascriptInterface
    fun getUserInfo(): String {
        return UserInfoProviderHolder.getUserInfo(mContext)
    }

    @JavascriptInterface
    fun getToken(): String {
        return UserInfoProviderHolder.getToken(mContext)
    }

    @JavascriptInterface
    fun finish() {
        val activity = findActivity(mContext)
        if (isActivityAlive(activity)) {
            activity?.finish()
        }
    }
}
