/*
 * Draws two see-through circles at the view's centre that pulse while started. start() builds
 * three linear 600 ms animators for the outer radius, the inner radius and the shared alpha of
 * both paints. Each animator update calls invalidate so onDraw repaints with the current values.
 * stop() cancels the animators and zeroes radii and alpha, and detaching from the window calls it.
 */
package com.galtenor.kxqp.gs.ui.abtestap.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

class PulseAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 动画属性
    private var radius = 0f // 当前动画半径
    private var innerRadius = 0f // 当前动画内层半径
    private var centerX = 0f
    private var centerY = 0f

    private var outerAnimator: ValueAnimator? = null
    private var innerAnimator: ValueAnimator? = null
    private var alphaAnimator: ValueAnimator? = null// 透明度动画

    private fun dpToPx(dp: Float): Float {
        val density = context.resources.displayMetrics.density
        return dp * density
    }

    // 画笔
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#6610b8a1")
    }

    private val innerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#6610b8a1")
    }

    init {
        // 设置背景透明
        setBackgroundColor(Color.TRANSPARENT)
    }

    // 重置动画状态
    private fun resetState() {
        // 恢复透明度到初始值
        paint.alpha = 0
        innerPaint.alpha = 0
        // 重置半径到初始值
        radius = 0f
        innerRadius = 0f
    }

    fun start() {
        // If the outer animator is already running, the pulse is on, so a second call returns
        // without restarting it.
        if (outerAnimator?.isRunning == true) {
            return
        }
        resetState()
        // Earlier animators are cancelled before they are replaced, so their update listeners stop
        // writing to the radii and alpha.
        stop()
        // 外层缩放动画
        outerAnimator = ValueAnimator().apply {
            setFloatValues(0f, dpToPx(25f))
            interpolator = LinearInterpolator()
            duration = 600
            addUpdateListener { animator ->
                radius = animator.animatedValue as Float
                invalidate()
            }
            repeatCount = ValueAnimator.INFINITE
            this.repeatMode = ValueAnimator.REVERSE
        }

        // 内部缩放动画
        innerAnimator = ValueAnimator().apply {
            // No reverse mode is set here, so the inner circle grows from 0 to 13 dp and then
            // jumps back to 0 each cycle, while the outer circle shrinks back.
            setFloatValues(0f, dpToPx(13f))
            interpolator = LinearInterpolator()
            duration = 600
            addUpdateListener { animator ->
                innerRadius = animator.animatedValue as Float
                invalidate()
            }
            repeatCount = 2
            repeatCount = ValueAnimator.INFINITE
        }


        // 透明度动画
        alphaAnimator = ValueAnimator().apply {
            // This runs in step with the outer radius. As the radius grows from 0 to 25 dp, alpha
            // falls from 150 to 0, so at 300 ms the radius is 12.5 dp and alpha is 75. The reverse
            // pass brings both back.
            setIntValues(150, 0)
            interpolator = LinearInterpolator()
            duration = 600
            addUpdateListener { animator ->
                val alpha = animator.animatedValue as Int
                paint.alpha = alpha
                innerPaint.alpha = alpha
                invalidate()
            }
            repeatCount = ValueAnimator.INFINITE
            this.repeatMode = ValueAnimator.REVERSE
        }

        outerAnimator?.start()
        innerAnimator?.start()
        alphaAnimator?.start()
    }

    //停止并重置动画状态
    fun stop() {
        // 停止所有动画
        outerAnimator?.cancel()
        innerAnimator?.cancel()
        alphaAnimator?.cancel()
        resetState()
        invalidate()
    }

    // 视图分离时停止动画
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The centre is 0,0 until onSizeChanged runs. After stop(), both radii and both alphas are
        // 0, so nothing shows.
        canvas.drawCircle(centerX, centerY, radius, paint)
        canvas.drawCircle(centerX, centerY, innerRadius, innerPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2f
        centerY = h / 2f
    }
}
