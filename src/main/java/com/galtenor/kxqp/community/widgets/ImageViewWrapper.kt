/*
 * Remembers the click listener last set, so clearListenerIfSame removes it only when the caller
 * passes that same listener, leaving one set later by other code in place.
 */
package com.galtenor.kxqp.community.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class ImageViewWrapper @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var clickListener: OnClickListener? = null

    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
        clickListener = listener
    }

    // 仅当传入的监听器与当前监听器相同时才清除
    fun clearListenerIfSame(listener: OnClickListener?) {
        if (listener == clickListener) {
            setOnClickListener(null)
        }
    }
}
