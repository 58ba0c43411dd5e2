/*
 * Wraps a Glide RequestBuilder created by ImageLoader in a fluent API. Each option step reassigns
 * the builder and returns this, and every step does nothing when the builder is null. Integer
 * codes are mapped to Glide priorities and disk cache strategies, and transformations come from
 * TransformFactory. The terminal calls (into, submit, preload) start the request and wrap the
 * resulting Target in FutureWrapper. That wrapper acts as a Future when the target is a
 * FutureTarget and offers clear() for every target. Nested adapters route Glide's listener and
 * target callbacks to ImageCallback, ViewCallback and ResourceCallback.
 */
package com.mibelor.glide

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.mibelor.glide.callback.ResourceCallback
import com.mibelor.glide.callback.ViewCallback
import java.util.concurrent.TimeUnit
import kotlin.math.min

class RequestChain<R>(builder: RequestBuilder<R>?) {
    /**
     * Reassigned on every step because RequestBuilder option methods return the builder to keep
     * using; null means no RequestManager was available.
     */
    private var builder: RequestBuilder<R>? = builder

    fun load(url: String?): RequestChain<R> {
        // Replaces the model that was given to ImageLoader.load.
        builder = builder?.load(url)
        return this
    }

    fun load(obj: Any?): RequestChain<R> {
        builder = builder?.load(obj)
        return this
    }

    /**
     * 加载圆角图片（先centerCrop）
     */
    fun roundedCorners(radius: Int): RequestChain<R> {
        //是否加载圆角
        val isRounded = radius > 0
        // The radius is in dp; zero or a negative value adds nothing.
        if (isRounded) {
            // Center crop runs first, so the corners are rounded on the cropped bitmap. A later
            // transform, centerCrop or fitCenter call replaces this pair.
            builder = builder?.transform(TransformFactory.centerCrop(), TransformFactory.rounded(radius))
        }
        return this
    }

    /**
     * 加载圆形图片
     */
    fun circleCrop(): RequestChain<R> {
        builder = builder?.transform(TransformFactory.circle())
        return this
    }

    /**
     * 加载高斯模糊图片
     */
    fun blur(radius: Int): RequestChain<R> {
        //处理过大的模糊
        val blurRadius = min(radius, 25)
        //是否加载模糊图片
        val isBlurImage = blurRadius in 2..25
        // min caps the radius at 25, so the upper bound always passes. A radius of 40 becomes 25
        // and is applied, while 1 or less applies no blur.
        if (isBlurImage) {
            builder = builder?.transform(TransformFactory.blur(blurRadius))
        }
        return this
    }

    /**
     * 1：IMMEDIATE，2：HIGH，3：NORMAL，4：LOW，其他值不设置
     */
    @SuppressLint("CheckResult")
    fun priority(code: Int): RequestChain<R> {
        // Codes outside 1..4 leave any priority set earlier in place.
        val priority: Priority? = when (code) {
            1 -> Priority.IMMEDIATE
            2 -> Priority.HIGH
            3 -> Priority.NORMAL
            4 -> Priority.LOW
            else -> null
        }
        if (priority != null) {
            builder = builder?.priority(priority)
        }
        return this
    }

    fun centerCrop(): RequestChain<R> {
        builder = builder?.centerCrop()
        return this
    }

    @SuppressLint("CheckResult")
    fun fitCenter(): RequestChain<R> {
        builder = builder?.fitCenter()
        return this
    }

    /**
     * 1：NONE，2：DATA，3：RESOURCE，4：ALL，其他值不设置
     */
    @SuppressLint("CheckResult")
    fun diskCacheStrategy(strategy: Int): RequestChain<R> {
        // Codes outside 1..4 keep the current strategy; 2 caches only the source data and 3 only
        // the decoded result.
        val diskCacheStrategy: DiskCacheStrategy? = when (strategy) {
            1 -> DiskCacheStrategy.NONE
            2 -> DiskCacheStrategy.DATA
            3 -> DiskCacheStrategy.RESOURCE
            4 -> DiskCacheStrategy.ALL
            else -> null
        }
        if (diskCacheStrategy != null) {
            builder = builder?.diskCacheStrategy(diskCacheStrategy)
        }
        return this
    }

    @SuppressLint("CheckResult")
    fun placeholder(@DrawableRes placeholderRes: Int): RequestChain<R> {
        builder = builder?.placeholder(placeholderRes)
        return this
    }

    @SuppressLint("CheckResult")
    fun placeholder(placeholder: Drawable?): RequestChain<R> {
        builder = builder?.placeholder(placeholder)
        return this
    }

    @SuppressLint("CheckResult")
    fun signature(signature: Any?): RequestChain<R> {
        if (signature != null) {
            // ObjectKey mixes the value into the cache key, so a changed value misses earlier
            // cached entries; a null signature changes nothing.
            builder = builder?.signature(ObjectKey(signature))
        }
        return this
    }

    @SuppressLint("CheckResult")
    fun error(@DrawableRes errorRes: Int): RequestChain<R> {
        builder = builder?.error(errorRes)
        return this
    }

    @SuppressLint("CheckResult")
    fun error(errorDrawable: Drawable?): RequestChain<R> {
        builder = builder?.error(errorDrawable)
        return this
    }

    @SuppressLint("CheckResult")
    fun placeholderAndError(@DrawableRes errorRes: Int): RequestChain<R> {
        // The same resource serves as both the placeholder and the error image.
        builder = builder?.placeholder(errorRes)?.error(errorRes)
        return this
    }

    @SuppressLint("CheckResult")
    fun placeholderAndError(errorDrawable: Drawable?): RequestChain<R> {
        builder = builder?.placeholder(errorDrawable)?.error(errorDrawable)
        return this
    }


    fun listener(callback: ImageCallback<R>?): RequestChain<R> {
        if (callback != null) {
            // listener replaces any listener set before instead of adding another one.
            builder = builder?.listener(ListenerAdapter(callback))
        }
        return this
    }

    /**
     * 加载到ImageView，builder或target为空时返回null
     */
    fun into(target: ImageView?): Cancellable? {
        if (builder == null) {
            Log.e("ImageLoader", "builder is null.")
            return null
        }
        if (target == null) {
            Log.e("ImageLoader", "target is null.")
            return null
        }
        // Glide requires into(ImageView) to run on the main thread. A view target is not a
        // FutureTarget, so only clear acts on the returned wrapper.
        return FutureWrapper<R>(builder?.into(target))
    }

    /**
     * 加载到View，结果通过[ViewCallback]回调
     */
    fun into(target: ViewCallback<R>): Cancellable? {
        if (builder == null) {
            Log.e("ImageLoader", "builder is null.")
            return null
        }
        // target.v is handed to CustomViewTarget as the view whose measured size the load uses.
        return FutureWrapper<R>(builder?.into(ViewCallbackTarget(target, target.v)))
    }

    /**
     * 加载资源，结果通过[ResourceCallback]回调
     */
    fun into(target: ResourceCallback<R>): Cancellable? {
        if (builder == null) {
            Log.e("ImageLoader", "builder is null.")
            return null
        }
        // CustomTarget() is built without dimensions, so the original image size is requested.
        return FutureWrapper<R>(builder?.into(CallbackTarget(target)))
    }

    fun submit(): ImageFuture<R> {
        // Without dimensions, Glide loads at the original size. With a null builder the future is
        // empty and get returns null.
        return FutureWrapper<R>(builder?.submit())
    }

    fun submit(width: Int, height: Int): ImageFuture<R> {
        return FutureWrapper<R>(builder?.submit(width, height))
    }

    /**
     * 预加载图片到缓存
     */
    fun preload(width: Int, height: Int): Cancellable {
        // Glide's preload target is not a FutureTarget, so only clear() has any effect on the
        // result.
        return FutureWrapper<R>(builder?.preload(width, height))
    }

    fun override(width: Int, height: Int): RequestChain<R> {
        builder = builder?.override(width, height)
        return this
    }

    fun override(size: Int): RequestChain<R> {
        // Uses the same value for width and height.
        builder = builder?.override(size)
        return this
    }

    /**
     * Bridges Glide's listener to ImageCallback and drops the model, target and data-source
     * details.
     */
    private class ListenerAdapter<R>(private val callback: ImageCallback<R>) : RequestListener<R> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<R>,
            isFirstResource: Boolean
        ): Boolean {
            return callback.onException(e)
        }

        override fun onResourceReady(
            resource: R,
            model: Any,
            target: Target<R>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return callback.onResourceReady(resource)
        }
    }

    private class FutureWrapper<R>(private val target: Target<*>?) : ImageFuture<R> {
        override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
            // Only a FutureTarget, which comes from submit, can cancel or report its state; other
            // targets answer false.
            return target is FutureTarget<*> && target.cancel(mayInterruptIfRunning)
        }

        override fun isCancelled(): Boolean {
            return target is FutureTarget<*> && target.isCancelled
        }

        override fun isDone(): Boolean {
            return target is FutureTarget<*> && target.isDone
        }

        override fun get(): R? {
            // Interruption, timeout, failure and cancellation are logged and become null, so null
            // means either no result or no future.
            return try {
                (target as? FutureTarget<R>)?.get()
            } catch (e: Exception) {
                Log.e("Glide", "RequestBuilder get: $e")
                null
            }
        }

        override fun get(timeout: Long, unit: TimeUnit): R? {
            return try {
                (target as? FutureTarget<R>)?.get(timeout, unit)
            } catch (e: Exception) {
                Log.e("Glide", "RequestBuilder get $timeout $unit: $e")
                null
            }
        }

        override fun clear() {
            val request = target?.request ?: return
            // Only a running request that is not yet cleared is stopped; a completed request keeps
            // its resource on the target.
            if (request.isRunning && !request.isCleared) {
                request.clear()
            }
        }
    }

    /**
     * Forwards CustomViewTarget events to the ViewCallback and ignores the transition.
     */
    private class ViewCallbackTarget<R>(private val callback: ViewCallback<R>, view: View) :
        CustomViewTarget<View, R>(view) {
        override fun onLoadFailed(errorDrawable: Drawable?) {
            callback.onLoadFailed(errorDrawable)
        }

        override fun onResourceCleared(placeholder: Drawable?) {
            callback.onResourceCleared(placeholder)
        }

        override fun onResourceReady(resource: R, transition: Transition<in R>?) {
            callback.onResourceReady(resource)
        }
    }

    /**
     * Receives results without a view; on failure it gets the error drawable, if one was set.
     */
    private class CallbackTarget<R>(private val callback: ResourceCallback<R>) : CustomTarget<R>() {

        /**
         * From this point the callback must stop using the earlier resource, which Glide may
         * reuse.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
            callback.onResourceCleared(placeholder)
        }

        override fun onResourceReady(resource: R, transition: Transition<in R>?) {
            callback.onResourceReady(resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            callback.onLoadFailed(errorDrawable)
        }


    }

}
