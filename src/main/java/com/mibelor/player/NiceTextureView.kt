package com.mibelor.player

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

/**
 * [TextureView] that scales video to fit using the video's width and height to calculate the aspect ratio.
 */
open class NiceTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextureView(context, attrs) {
    private var videoWidth = 0
    private var videoHeight = 0

    fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
            this.videoWidth = videoWidth
            this.videoHeight = videoHeight
            requestLayout()
        }
    }

    override fun setRotation(rotation: Float) {
        if (rotation != getRotation()) {
            super.setRotation(rotation)
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var w = widthMeasureSpec
        var h = heightMeasureSpec
        val rotation = getRotation()
        //处理旋转
        if (rotation == 90f || rotation == 270f) {
            val temp = w
            w = h
            h = temp
        }
        var width = getDefaultSize(videoWidth, w)
        var height = getDefaultSize(videoHeight, h)
        if (videoWidth > 0 && videoHeight > 0) {
            val widthMode = MeasureSpec.getMode(w)
            width = MeasureSpec.getSize(w)
            val heightMode = MeasureSpec.getMode(h)
            height = MeasureSpec.getSize(h)
            if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight
                } else if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth
                }
            } else if (widthMode == MeasureSpec.EXACTLY) {
                val h2 = width * videoHeight / videoWidth
                if (heightMode == MeasureSpec.AT_MOST && h2 > height) {
                    width = height * videoWidth / videoHeight
                } else {
                    height = h2
                }
            } else if (heightMode == MeasureSpec.EXACTLY) {
                var w2 = height * videoWidth / videoHeight
                if (widthMode == MeasureSpec.AT_MOST && w2 > width) {
                    height = width * videoHeight / videoWidth
                } else {
                    width = w2
                }
            } else {
                var w2 = videoWidth
                val h2 = videoHeight
                if (heightMode == MeasureSpec.AT_MOST && h2 > height) {
                    w2 = height * w2 / h2
                } else {
                    height = h2
                }
                if (widthMode == MeasureSpec.AT_MOST && w2 > width) {
                    height = width * videoHeight / videoWidth
                } else {
                    width = w2
                }
            }
        }
        setMeasuredDimension(width, height)
    }
}
