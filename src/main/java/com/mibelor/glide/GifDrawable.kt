/*
 * Wraps Glide's GifDrawable in a plain Drawable that also implements Animatable and
 * Animatable2Compat, so callers can use it through those platform and AndroidX types alone. It
 * holds no state besides the delegate, and every override forwards straight to it. As a result,
 * drawing, alpha, color filter, intrinsic size, visibility, start and stop, and animation
 * callbacks all behave exactly as the wrapped Glide drawable does.
 */
package com.mibelor.glide

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.Animatable2Compat

internal class GifDrawable(private val delegate: com.bumptech.glide.load.resource.gif.GifDrawable) : Drawable(),
    Animatable, Animatable2Compat {
    override fun draw(canvas: Canvas) {
        delegate.draw(canvas)
    }

    override fun setAlpha(alpha: Int) {
        delegate.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        delegate.colorFilter = cf
    }

    /**
     * Drawable.getOpacity is deprecated, so reading it from the delegate needs the suppression.
     */
    @Suppress("DEPRECATION")
    override fun getOpacity(): Int {
        return delegate.opacity
    }

    override fun isRunning(): Boolean {
        return delegate.isRunning
    }

    override fun start() {
        delegate.start()
    }

    override fun stop() {
        delegate.stop()
    }

    override fun getIntrinsicWidth(): Int {
        return delegate.intrinsicWidth
    }

    override fun getIntrinsicHeight(): Int {
        return delegate.intrinsicHeight
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        return delegate.setVisible(visible, restart)
    }

    override fun registerAnimationCallback(callback: Animatable2Compat.AnimationCallback) {
        delegate.registerAnimationCallback(callback)
    }

    override fun unregisterAnimationCallback(callback: Animatable2Compat.AnimationCallback): Boolean {
        return delegate.unregisterAnimationCallback(callback)
    }

    override fun clearAnimationCallbacks() {
        delegate.clearAnimationCallbacks()
    }

}
