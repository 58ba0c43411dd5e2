/*
 * Returning true from either hook tells Glide the result was handled, so the target is not
 * updated.
 */
package com.mibelor.glide

/**
 * 图片加载回调，返回值交给Glide的[com.bumptech.glide.request.RequestListener]，默认均返回false。
 */
abstract class ImageCallback<R> {
    open fun onResourceReady(resource: R): Boolean {
        return false
    }

    open fun onException(e: Exception?): Boolean {
        return false
    }
}
