/*
 * Collects helpers for scaling bitmaps, converting dp to pixels and checking the lifecycle of
 * fragments, contexts and activities. The lifecycle checks chain together. isValidContext calls
 * isContextAlive, which finds the hosting Activity through getActivity and negates isActivityAlive
 * by way of isActivityDead, so each result follows from that chain.
 */
package com.mibelor.glide

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

object GlideUtils {
    @JvmStatic
    fun fitCenter(context: Context, bitmap: Bitmap, width: Int, height: Int): Bitmap {
        // Glide.get creates the Glide singleton on first use, and the pool lets the scaled bitmap
        // reuse recycled memory.
        val glide = Glide.get(context)
        return TransformationUtils.fitCenter(glide.bitmapPool, bitmap, width, height)
    }

    @JvmStatic
    fun dpToPx(dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: density 2.75 and 10 dp give
        // 27.5 + 0.5 = 28 px.
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    @JvmStatic
    fun isDetached(fragment: Fragment?): Boolean {
        // A null fragment counts as detached.
        return fragment == null || fragment.isDetached
    }

    // 为true表示不是Application，且所属的Activity已不可用
    @JvmStatic
    fun isValidContext(context: Context?): Boolean {
        return context !is Application && isContextAlive(context)
    }

    // 为true表示所属的Activity找不到或已不可用
    @JvmStatic
    fun isContextAlive(context: Context?): Boolean {
        return isActivityDead(getActivity(context))
    }

    @JvmStatic
    fun isActivityDead(activity: Activity?): Boolean {
        return !isActivityAlive(activity)
    }

    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean {
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    }

    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        if (context == null) {
            return null
        }
        // Activity is checked first because an Activity is itself a ContextWrapper; the wrapper
        // branch would otherwise unwrap past it.
        return if (context is Activity) {
            context
        } else if (context is ContextWrapper) {
            getActivity((context as ContextWrapper).baseContext)
        } else {
            null
        }
    }
}
