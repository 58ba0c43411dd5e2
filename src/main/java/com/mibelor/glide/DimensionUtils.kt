/*
 * Converts dp to pixels for Int and Float inputs by delegating to GlideUtils.
 */
package com.mibelor.glide

object DimensionUtils {
    @JvmStatic
    fun dpToPx(dp: Int): Int {
        return GlideUtils.dpToPx(dp.toFloat())
    }

    @JvmStatic
    fun dpToPx(dp: Float): Int {
        return GlideUtils.dpToPx(dp)
    }
}
