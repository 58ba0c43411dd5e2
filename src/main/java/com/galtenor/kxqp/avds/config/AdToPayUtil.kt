/*
 * Builds the look of ad buttons: a white stroked triangle pointing toward the end side, a
 * background shaped and filled from a ToNoAdBtnBean's colors, and an endless pulsing scale
 * animation. Color strings go through Color.parseColor, so they must be in a format it accepts or
 * it throws.
 */
package com.galtenor.kxqp.avds.config

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import com.galtenor.kxqp.avds.view.TriangleDrawable
import com.galtenor.kxqp.gs.util.ResourceUtil2

object AdToPayUtil {

    /**
     * 获取白色的右三角绘图
     */
    @JvmStatic
    fun getWhiteArrowDrawable(context: Context): TriangleDrawable {
        return TriangleDrawable(Color.WHITE, Gravity.END).also { drawable ->
            drawable.paint?.also { paint ->
                paint.style = Paint.Style.STROKE
                paint.strokeCap = Paint.Cap.ROUND
                // Stroke width is 1.67dp converted to pixels, so the arrow line looks equally
                // thick on any screen density.
                paint.strokeWidth = ResourceUtil2.dip2px(context, 1.67f).toFloat()
            }
        }
    }

    @JvmStatic
    fun getBtnServerDrawable(
        btnBean: ToNoAdBtnBean,
        cornerValue: Float,
        shape: Int
    ): GradientDrawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = shape
        gradientDrawable.cornerRadius = cornerValue
        // If both colors are set, the fill is a left-to-right linear gradient. If only the start
        // color is set, the fill is solid. An empty start color leaves the drawable with no fill
        // color, even when the end color is set.
        if (!btnBean.btnColor.isNullOrEmpty() && !btnBean.btnColorEnd.isNullOrEmpty()) {
            //渐变
            gradientDrawable.setColors(
                intArrayOf(
                    Color.parseColor(btnBean.btnColor),
                    Color.parseColor(btnBean.btnColorEnd)
                )
            )
            gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            gradientDrawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        } else if (!btnBean.btnColor.isNullOrEmpty()) {
            //纯色
            gradientDrawable.setColor(
                Color.parseColor(btnBean.btnColor)
            )
        }
        return gradientDrawable
    }

    //缩放动画
    @JvmStatic
    fun scaleAnimation(btnAdToPay: View) {
        // Posting runs the animation on the view's UI thread after the work already queued there.
        btnAdToPay.post {
            val animatorSet = AnimatorSet()
            val anim1 =
                ObjectAnimator.ofFloat(btnAdToPay, "scaleX", 1.0f, 1.2f, 1.0f)
            val anim2 =
                ObjectAnimator.ofFloat(btnAdToPay, "scaleY", 1.0f, 1.2f, 1.0f)
            anim1.repeatCount = ObjectAnimator.INFINITE
            anim2.repeatCount = ObjectAnimator.INFINITE
            animatorSet.play(anim1).with(anim2)
            // Each 1000 ms cycle grows the view to 120% and back on both axes. Both animators
            // repeat forever, and nothing here stops them.
            animatorSet.duration = 1000L
            animatorSet.start()
        }

    }
}
