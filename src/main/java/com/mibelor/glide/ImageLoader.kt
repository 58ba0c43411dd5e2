/*
 * Turns a Context or Fragment into a Glide RequestManager and wraps it in a new RequestChain.
 * Instances come from a pool that holds up to three. with() acquires an instance and initializes
 * it. Each load or as* call builds a chain, nulls the manager and returns the instance to the
 * pool. When the context or fragment is rejected, the manager stays null, and the resulting chain
 * ignores every step and returns null from each into.
 */
package com.mibelor.glide

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.util.Pools
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import java.io.File

/**
 * 基于Glide封装实现图片加载功能。
 *
 * 对象池模式，创建请求链后会自动释放。
 * 用法：ImageLoader.with(context).load(url).into(target)
 * 注意：[load]之后对象归还对象池，不再可用。
 *
 * 1、对Glide进行封装，实现统一的接口，并支持链式调用（[RequestChain]）
 * 2、签名版本号功能
 */
class ImageLoader private constructor() {
    /**
     * Null when initialization was rejected or after the instance was recycled.
     */
    private var requestManager: RequestManager? = null

    @SuppressLint("NewApi")
    private constructor(context: Context?) : this() {
        initWithContext(context)
    }

    @SuppressLint("NewApi")
    private constructor(fragment: Fragment?) : this() {
        initWithFragment(fragment)
    }

    fun asBitmap(): RequestChain<Bitmap> {
        val asRequestChain = RequestChain<Bitmap>(requestManager?.asBitmap())
        // The chain already holds the builder, so the loader can be recycled now. Releasing an
        // instance that is already pooled throws, so each loader ends exactly one chain.
        recycleInstance(this)
        return asRequestChain
    }

    fun asFile(): RequestChain<File> {
        // downloadOnly yields a builder whose result is the cached source File.
        val asRequestChain = RequestChain<File>(requestManager?.downloadOnly())
        recycleInstance(this)
        return asRequestChain
    }

    fun load(url: String?): RequestChain<Drawable> {
        val chain = RequestChain<Drawable>(requestManager?.load(url))
        recycleInstance(this)
        return chain
    }

    fun load(file: File?): RequestChain<Drawable> {
        val chain = RequestChain<Drawable>(requestManager?.load(file))
        recycleInstance(this)
        return chain
    }

    /**
     * 加载资源
     */
    fun load(@DrawableRes resId: Int?): RequestChain<Drawable> {
        val chain = RequestChain<Drawable>(requestManager?.load(resId))
        recycleInstance(this)
        return chain
    }

    fun load(uri: Uri?): RequestChain<Drawable> {
        val requestBuilder = requestManager?.load(uri)
        val chain = RequestChain<Drawable>(requestBuilder)
        recycleInstance(this)
        return chain
    }

    fun load(bitmap: Any?): RequestChain<Drawable> {
        val requestBuilder = requestManager?.load(bitmap)
        val chain = RequestChain<Drawable>(requestBuilder)
        recycleInstance(this)
        return chain
    }

    /**
     * Unlike load, this does not recycle the loader.
     */
    fun clear(view: View?) {
        if (view != null) {
            requestManager?.clear(view)
        }
    }

    private fun initWithContext(context: Context?) {
        // The manager is set only for a non-null context that is an Application or whose Activity
        // is alive, because isValidContext is false exactly then; Glide.with rejects a destroyed
        // Activity.
        if (context != null && !GlideUtils.isValidContext(context)) {
            requestManager = Glide.with(context)
        } else {
            Log.e("ImageLoader", "activity not active. $context")
        }
    }

    private fun initWithFragment(fragment: Fragment?) {
        if (fragment != null && !GlideUtils.isDetached(fragment)) {
            requestManager = Glide.with(fragment)
        } else {
            Log.e("ImageLoader", "fragment not active. $fragment")
        }
    }

    companion object {
        /**
         * Holds at most three idle loaders; a release beyond that drops the instance.
         */
        private val POOL = Pools.SynchronizedPool<ImageLoader>(3)

        /**
         * 提前初始化Glide。
         */
        @JvmStatic
        fun init(context: Context) {
            // Glide.get creates the singleton, which applies GlideConfig, before the first
            // request.
            Glide.get(context)
        }

        @SuppressLint("NewApi")
        @JvmStatic
        fun with(fragment: Fragment?): ImageLoader {
            return obtain(fragment)
        }

        @SuppressLint("NewApi")
        @JvmStatic
        fun with(context: Context?): ImageLoader {
            return obtain(context)
        }

        private fun obtain(context: Context?): ImageLoader {
            val imageLoader = POOL.acquire()
            return if (imageLoader == null) {
                ImageLoader(context)
            } else {
                // Reinitialized in place. Recycling nulled the manager, so a rejected context
                // cannot pick up an earlier one.
                imageLoader.initWithContext(context)
                imageLoader
            }
        }

        private fun obtain(fragment: Fragment?): ImageLoader {
            val imageLoader = POOL.acquire()
            return if (imageLoader == null) {
                ImageLoader(fragment)
            } else {
                imageLoader.initWithFragment(fragment)
                imageLoader
            }
        }

        private fun recycleInstance(imageLoader: ImageLoader) {
            // Cleared before release so that a pooled loader does not keep the manager, and
            // through it a Context, reachable.
            imageLoader.requestManager = null
            POOL.release(imageLoader)
        }
    }
}
