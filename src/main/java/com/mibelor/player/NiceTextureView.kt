/*
 * Sizes a TextureView to the video's aspect ratio. setVideoSize and setRotation request a new
 * layout only when the value actually changes. onMeasure then fits the video into the parent's
 * measure specs, swapping the width and height specs when the rotation is 90 or 270 degrees.
 */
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
    /**
     * Zero until setVideoSize is called; while either side is zero, onMeasure keeps
     * getDefaultSize's result.
     */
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
        var widthSpec = widthMeasureSpec
        var heightSpec = heightMeasureSpec
        val rotation = getRotation()
        //处理旋转
        if (rotation == 90f || rotation == 270f) {
            val temp = widthSpec
            widthSpec = heightSpec
            heightSpec = temp
        }
        var width = getDefaultSize(videoWidth, widthSpec)
        var height = getDefaultSize(videoHeight, heightSpec)
        if (videoWidth > 0 && videoHeight > 0) {
            val widthMode = MeasureSpec.getMode(widthSpec)
            width = MeasureSpec.getSize(widthSpec)
            val heightMode = MeasureSpec.getMode(heightSpec)
            height = MeasureSpec.getSize(heightSpec)
            // With both sides fixed, the side that is too long for the ratio is shrunk. For
            // example, a 1920x1080 video in a 1000x1000 spec gives 1920*1000 > 1000*1080, so
            // height becomes 1000*1080/1920 = 562.
            if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight
                } else if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth
                }
            } else if (widthMode == MeasureSpec.EXACTLY) {
                val fittedHeight = width * videoHeight / videoWidth
                if (heightMode == MeasureSpec.AT_MOST && fittedHeight > height) {
                    width = height * videoWidth / videoHeight
                } else {
                    height = fittedHeight
                }
            } else if (heightMode == MeasureSpec.EXACTLY) {
                var fittedWidth = height * videoWidth / videoHeight
                if (widthMode == MeasureSpec.AT_MOST && fittedWidth > width) {
                    height = width * videoHeight / videoWidth
                } else {
                    width = fittedWidth
                }
            } else {
                var fittedWidth = videoWidth
                val fittedHeight = videoHeight
                if (heightMode == MeasureSpec.AT_MOST && fittedHeight > height) {
                    fittedWidth = height * fittedWidth / fittedHeight
                } else {
                    height = fittedHeight
                }
                if (widthMode == MeasureSpec.AT_MOST && fittedWidth > width) {
                    height = width * videoHeight / videoWidth
                } else {
                    width = fittedWidth
                }
            }
        }
        setMeasuredDimension(width, height)
    }
}
