/*
 * Controls a progress view's value, mode, status and look; the visibility and background methods
 * match View's own, so a View subclass satisfies them by inheritance.
 */
package com.galtenor.kxqp.gs.view.progressbar

/**
 *
 *
 * 功能:  外部调用的接口，用以控制相关 View 类的属性值和行为
 *
 *
 */
interface ProgressControl {
    fun setProgress(progress: Int)

    /**
     * @param indeterminate  是否为不确定模式
     */
    fun setIndeterminate(indeterminate: Boolean)

    fun setResidualSize(residualSize: Long)

    fun getVisibility():Int

    fun setVisibility(visibility:Int)

    fun setBackgroundColor(color:Int)

    fun setStatus(status: Int)
}
