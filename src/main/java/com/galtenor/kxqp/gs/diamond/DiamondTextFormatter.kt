/*
 * Builds display text for diamond amounts by appending a 钻 suffix and, when bold is requested,
 * enlarging the number 1.7 times. formatDiamondCount turns the count into a string and passes it
 * to formatDiamondText, which gets the span bounds from findNumberRange. A separate helper narrows
 * a coupon list to coupons for diamond or all goods.
 */
package com.galtenor.kxqp.gs.diamond

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import com.galtenor.kxqp.bean.CouponBean

object DiamondTextFormatter {
    @JvmStatic
    @JvmOverloads
    fun formatDiamondCount(count: Int, bold: Boolean = false): SpannableString {
        return formatDiamondText(count.toString(), bold)
    }

    @JvmOverloads
    fun formatDiamondText(diamondCount: String, bold: Boolean = false): SpannableString {
        val text = "${diamondCount}钻"
        val indexRange = findNumberRange(text)
        return SpannableString(text).apply {
            if (bold && !indexRange.isEmpty()) {
                val span30 = RelativeSizeSpan(1.7f)
                // indexRange.last is already exclusive, so for "12钻" the range is 0..2 and the
                // span covers exactly the two digits.
                setSpan(span30, indexRange.first, indexRange.last, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
    }

    /**
     * Returns the range of the first number in [string]; its last value is one past the
     * last digit so it can be used directly as a span end.
     */
    fun findNumberRange(string: String): IntRange {
        // Matches digits, then optional dots, then optional digits, so "3.5钻" yields 0..3. A
        // string with no digit yields EMPTY, and then no span is set.
        val result = Regex("\\d+\\.*\\d*").find(string)
        return if (result != null) {
            IntRange(result.range.first, result.range.last + 1)
        } else IntRange.EMPTY
    }

    /**
     * Removes non-matching coupons from the caller's list itself and returns that same list, so
     * the input is changed.
     */
    fun filterDiamondCoupons(coupons: MutableList<CouponBean>): List<CouponBean> {
        val iterator = coupons.iterator()
        while (iterator.hasNext()) {
            val coupon = iterator.next()
            if ("diamond" != coupon.applicableGoods &&
                "all" != coupon.applicableGoods) {
                iterator.remove()
            }
        }
        return coupons
    }
}
