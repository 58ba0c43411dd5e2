/*
 * Accumulates one package's traffic over repeated update calls by differencing the cumulative
 * counter that currentBytes reports. lastReading is the baseline for each difference. Calling
 * clear makes a period start at the current counter rather than at zero.
 */
package com.galtenor.kxqp.netwatch.period

import com.galtenor.kxqp.gs.util.LogUtil2
import kotlin.math.max

/**
 * 计算流量--阶段
 *
 */
abstract class FlowPeriod(protected open val pkg: String) {

    @Volatile
    open var total: Long = 0
    @Volatile
    open var peakDelta: Long = 0
    protected open var lastReading: Long = 0

    companion object {

        private const val TAG = "CalcFlowPeriod"
    }

    protected abstract fun currentBytes(): Long

    protected abstract fun getLabel(): String

    /**
     * Example: a baseline of 1000 and a reading of 1500 add 500 to total. A reading below the
     * baseline zeroes everything, so the next update counts the whole counter.
     */
    open fun update() {
        val current = currentBytes()
        val newReading = current - lastReading
        LogUtil2.d(TAG, "${getLabel()}/calc,current:$current,last:$lastReading,new:$newReading")
        if (newReading < 0) {
            reset()
        } else {
            total += newReading
            peakDelta = max(newReading, peakDelta)
            lastReading = current
        }
    }

    /**
     * Unlike reset, this keeps the current counter as the baseline, so traffic before the call is
     * not counted.
     */
    fun clear() {
        LogUtil2.d(TAG, "${getLabel()}/clear")
        total = 0
        peakDelta = 0
        lastReading = currentBytes()
    }

    fun reset() {
        LogUtil2.d(TAG, "${getLabel()}/reset")
        total = 0
        peakDelta = 0
        lastReading = 0
    }
}
